package calsavan.sms.smartmessaging;

import java.nio.charset.StandardCharsets;

/**
 * This class represents a Picture SMS message. A Picture SMS
 * contains a piece of text with a Picture immediately following the
 * text.<br>
 * <p>Example use:-</p>
 * <tt><p> PictureMessage pmsg = new PictureMessage();<br>
 * OTABitmapEncoder encoder = new OTABitmapEncoder();<br>
 * Image picture = Image.createImage("/test.bmp");<br>
 * encoder.setImage(picture);<br>
 * pmsg.setPicture(encoder);<br>
 * pmsg.setMessageText("This is a very nice picture :)");<br>
 * Message msg = new Message(CELL NUMBER);<br>
 * UDHParser.setSmartMessage(msg, pmsg);<br>
 * gsmCell.sendPictureMessage(msg);<br></p></tt>
 */
public class PictureMessage extends MultipartMessage
{
	/**
	 * This is the text that preceeds the picture.
	 */
	protected String m_text;
	
	/**
	 * This is the picture that follows the text.
	 */
	protected OTABitmapEncoder m_image;
	
	/**
	 * Sets the message text to send with the
	 * picture.
	 */
	public void setMessageText(String text) {
		m_text = text;
	}
	
	/**
	 * Retrieves the text set.
	 */
	public String getMessageText() { return m_text; }
	
	/**
	 * Sets the image to send in the message. This image is converted
	 * into an OTA bitmap and sent after the text.
	 */
	public void setPicture(OTABitmapEncoder image) {
		m_image = image;
	}
	
	/**
	 * Retrieves the bitmap image used for the
	 * picture message.
	 */
	public OTABitmapEncoder getPicture() { 
		return m_image; 
	}
	
	/**
	 * Packs the text and the picture into the message.
	 */
	protected void packMessageBody() throws MessageGenerationException
	{
		// This check runs before super.packMessageBody, so nothing is packed when either part is
		// missing. The exception names every missing part at once.
		if( (m_text == null) || (m_image == null ) ) {
			StringBuffer e = new StringBuffer();
			
			if (m_text == null ) {
				e.append("Text not set. ");
			}
			
			if( m_image == null ) {
				e.append("Image not set.");
			}
					
			throw new MessageGenerationException(e.toString());
		}
		
		super.packMessageBody();
	
		byte[] otaImage = null;
		
		try {
			otaImage = m_image.encode();
		}
		catch (EncodingException exc) {
			throw new MessageGenerationException("Error encoding image");
		}
		
		// The text item is ISO-8859-1, one byte per char.
		byte[] str = m_text.getBytes(StandardCharsets.ISO_8859_1);
		
		// Seven bytes are reserved beyond the text and image. For example, a 10-byte text and a
		// 200-byte image give 4 + 10 + 3 + 200 = 217.
		int length = 4 + str.length + 3 + otaImage.length;
	
		m_binaryMessage = new byte[length];	
		
		// The 0x30 byte comes before both parts. The text then goes in part 0 and the image in
		// part 2, in that order.
		m_binaryMessage[m_index++] = 0x30;
	
		packMessagePart(0, str);
		packMessagePart(2, otaImage);
	}
}

package calsavan.sms.ems;

import java.awt.Image;

/**
 * Image element implementation for 16x16 pixel monochrome images.
 */
public class SmallImage extends UserDefinedImage {
	/** single dimension required for small pictures */
	public static final int DIMENSION = 16;

	/**
	 * Constructor.
	 * @param image java.awt.Image instance containing image
	 */
	public SmallImage(Image image) {
		super(image);
	}

	byte[] header(int dataSize, int pos) throws MessageGenerationException {
		// The 16x16 size is enforced at encoding time, so an image of any size can still be
		// constructed.
		if (m_height != DIMENSION || m_width != DIMENSION) throw new MessageGenerationException("Invalid image dimensions");
		byte[] bytes = new byte[3];
		bytes[0] = MessageElement.SMALL_IMAGE;
		// The length counts the position byte plus the data, so 32 data bytes give 33.
		bytes[1] = (byte)(dataSize + 1);
		bytes[2] = (byte)pos;
		return bytes;
	}
	
	byte elementType() {
		return MessageElement.SMALL_IMAGE;
	}
}

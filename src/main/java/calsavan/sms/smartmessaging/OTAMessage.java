package calsavan.sms.smartmessaging;

import calsavan.sms.gateway.Message;
import calsavan.util.OctetList;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is the superclass of all OTA(Over the Air) SMS messages. It
 * contains code related to generating the WSP header for the message.
 */
public abstract class OTAMessage extends SmartMessageBinary {
	
	/**
	 * This is used by OTAMessage to define a bookmark.
	 */
	public static class Bookmark {
		protected String m_name;
		protected String m_url;
		
		/**
		 * This constructor is used to set both the name and url of the bookmark.
		 * These values are mandatory therefore they may not be null.
		 */
		public Bookmark(String name, String url) throws IllegalArgumentException {
			// Both name and url are required. The limits below count chars with length(), not
			// encoded bytes.
			if(name == null || url == null) {
				throw new IllegalArgumentException("Both name and url must be set");
			}
			
			if(name.length() > 50) {
				throw new IllegalArgumentException("Max name length is 50 bytes");
			}
			
			if(url.length() > 255) {
				throw new IllegalArgumentException("Max url length is 255 bytes");
			}
			
			m_name = name;
			m_url = url;
		}
		
		/**
		 * This method retrieves the name of the bookmark
		 */
		public String getName() {
			return m_name;
		}
		
		/**
		 * This method retrieves the url associated with the bookmark 
		 */
		public String getUrl() {
			return m_url;
		}
	}
	
	/**
	 * The MIME type used in the WSP header for transferring information
	 * Over the Air.
	 */
	protected String m_header;

	/**
	 * Stores the Characteristic objects used to convey information Over
	 * the Air.
	 */
	CharacteristicList m_characteristicList = new CharacteristicList();
	
	/**
	 * Contains the 0 or more bookmarks for the message being sent.
	 */
	ArrayList m_bookmarks = new ArrayList();
	
	/**
	 * The name of the message
	 */
	protected String m_name;

	/**
	 * Instantiates the OTAMessage class with the specified MIME type
	 * that must be used in the WSP Header.
	 */
	public OTAMessage(String mimeType) {
		m_header = mimeType;
	}

	/**
	 * Sets the name of the message. The length of the name is limited to
	 * 20 bytes. This method is used for describing the contents of the
	 * message being sent to the recipient.
	 */
	public void setName(String name) throws IllegalArgumentException {
		// The limit counts bytes in the platform default charset, so a 20-char name can still be
		// rejected if some chars take more than one byte. Null is accepted and clears the name,
		// and packName then adds nothing.
		if (name != null && name.getBytes().length > 20) {
			throw new IllegalArgumentException("Invalid Name value");
		}

		m_name = name;
	}

	/**
	 * Retrieves the name that was specified for the message 
	 */
	public String getName() { return m_name; }

	/**
	 * If the name has been specified, then it is added to the list of 
	 * Characteristic objects.
	 */
	protected void packName() {
		// add it only if it is set.
		if( m_name == null ) {
			return;
		}
		
		// The name param uses code 0x15, the same code a bookmark's name gets in packBookmark.
		Characteristic nameData = new Characteristic(OTAConstants.TYPE_NAME);

		Value val = new Value(m_name.getBytes(StandardCharsets.UTF_8));
		Param nameParam = new Param(OTAConstants.NAME_NAME, val);

		nameData.addParam(nameParam);

		m_characteristicList.add(nameData);
	}
	
	/**
	 * Adds a bookmark to the message.
	 * @param bm The Bookmark object to be added.
	 * @throws IllegalArgumentException Thrown when a Bookmark is set to null.
	 */
	public void addBookmark(Bookmark bm) throws IllegalArgumentException {
		if( bm == null ) {
			throw new IllegalArgumentException("Bookmark cannot be null");
		}
		
		m_bookmarks.add(bm);
	}
	
	/**
	 * Returns an iterator of Bookmark objects.
	 * @return An Iterator of Bookmark objects, empty if there are no bookmarks.
	 */
	public Iterator getBookmarks() {
		return m_bookmarks.iterator();
	}
	
	/**
	 * Adds the bookmark's name and url as parameters of a bookmark
	 * Characteristic, which is added to the list of Characteristics.
	 */
	protected void packBookmark(Bookmark bookmark) {
		// Each bookmark becomes its own characteristic: the name param 0x15 first, then the url
		// param 0x17.
		Characteristic bm = new Characteristic(OTAConstants.TYPE_BOOKMARK);

		Value val = new Value(bookmark.getName().getBytes(StandardCharsets.UTF_8));
		Param nameParam = new Param(OTAConstants.NAME_NAME, val);

		bm.addParam(nameParam);

		val = new Value(bookmark.getUrl().getBytes(StandardCharsets.UTF_8));

		Param urlParam = new Param(OTAConstants.NAME_URL, val);

		bm.addParam(urlParam);

		m_characteristicList.add(bm);
	}
	
	/**
	 * Calls packBookmark(Bookmark bm) for each bookmark stored.
	 */
	protected void packBookMarks() {
		Iterator i = getBookmarks();
		
		// Bookmarks are packed in the order they were added, and duplicates are packed twice.
		while( i.hasNext() ) {
			Bookmark bm = (Bookmark)i.next();
			
			packBookmark(bm);
		}
	}

	/**
	 * This method sets the User Data Header on the passed in Message
	 * object for an OTA message.
	 * @param m The Message object on which to set the UDH
	 */
	protected void setUDH(Message m) {
		// The same fixed twelve bytes are set for every OTA message, whatever its content.
		byte[] udh = new byte[12];
		
		udh[0] = 0x0B;
		udh[1] = 0x05;
		udh[2] = 0x04;
		udh[3] = (byte)0xc3;
		udh[4] = (byte)0x4f;
		udh[5] = (byte)0xc0;
		udh[6] = (byte)0x02;
		udh[7] = (byte)0x00;
		udh[8] = (byte)0x03;
		udh[9] = (byte)0x04;
		udh[10] = (byte)0x01;
		udh[11] = (byte)0x01;
		
		m.setUDH(udh);
	}

	/**
	 * Creates the WSP Header with the MIME type passed to it during instantiation.
	 * @return A byte array containing the WSP header.
	 */
	protected byte[] getWSPHeader() {
		// For the settings MIME type, which is 39 chars, the first length byte is 44. That is
		// exactly the count of bytes written after it: 0x1f, the second length byte, 39 type
		// bytes, then 0x00, 0x81 and 0xEA. The second length byte, 42, counts the bytes after it.
		OctetList ol = new OctetList();

		ol.write((byte) 0x01, 8);
		ol.write((byte) 0x06, 8);

		// Both lengths count chars of m_header, but the bytes written below come from getBytes(),
		// so they agree only when every char encodes to one byte. Only the first byte of each
		// conversion is written, so both lengths must fit in one byte.
		byte[] bArray = convertToByteArray(m_header.length() + 5, 1);
		ol.write(bArray[0], 8);

		ol.write((byte) 0x1f, 8);

		bArray = convertToByteArray(m_header.length() + 3, 1);
		ol.write(bArray[0], 8);

		bArray = m_header.getBytes();
		for (int i = 0; i < bArray.length; i++) {
			ol.write(bArray[i], 8);
		}

		ol.write((byte) 0x00, 8);
		ol.write(0x81, 8);
		ol.write(0xEA, 8);

		return ol.getBytes();
	}

	/**
	 * Overrides the packMessageBody method in the SmartMessageBinary
	 * class so that it can add the WSP header and message Characteristic
	 * objects to the message body being sent over the air.
	 */
	protected void packMessageBody() throws MessageGenerationException {
		// Name and bookmarks are appended after any characteristics a subclass added before
		// calling here, which fixes their order in the body.
		super.packMessageBody();
		
		packName();
		
		packBookMarks();

		byte[] wsp = getWSPHeader();
		byte[] data = m_characteristicList.getBytes();

		// The extra 4 are the fixed bytes written between the WSP header and the characteristic
		// data.
		int length = wsp.length + data.length + 4;

		m_binaryMessage = new byte[length];

		System.arraycopy(wsp, 0, m_binaryMessage, m_index, wsp.length);
		m_index += wsp.length;

		m_binaryMessage[m_index++] = (byte) 0x01;
		m_binaryMessage[m_index++] = (byte) 0x01;
		m_binaryMessage[m_index++] = (byte) 0x6a;
		m_binaryMessage[m_index++] = (byte) 0x00;

		System.arraycopy(data, 0, m_binaryMessage, m_index, data.length);
		m_index += data.length;
	}
}

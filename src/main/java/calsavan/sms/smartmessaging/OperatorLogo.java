package calsavan.sms.smartmessaging;

import calsavan.sms.gateway.Message;

/**
 * This class represents an Operator Logo SMS message. An operator logo
 * is an image that is displayed on the home screen of the users phone
 * instead of the standard cell operator name logo. The most common size
 * for operator logos is 72x14 pixels, however other sizes are 
 * possible.<br>
 * The other important aspect to note when using a logo is that it really
 * requires very low black pixel density because it is displayed on the 
 * status bar of the phone - which is also the background. In fact it is 
 * much better to include 'outline' type black and white logos.<br>
 * Additionally changing the Operator Version of the OperatorLogo object
 * will cause the phone to automatically add the logo to its list of 
 * available logos. The version can either be a number (0-9) or a letter
 * (a-f), depending on the phone.<br>
 * <p>Example use:-</p>
 * <tt><p> OperatorLogo p = new OperatorLogo();<br>
 * OTABitmapEncoder encoder = new OTABitmapEncoder();<br>
 * Image picture = Image.createImage("/test.bmp");<br>
 * encoder.setImage(picture);<br>
 * p.setOperatorLogo(encoder);<br>
 * p.setCountryCode(640);<br>
 * p.setNetworkCode(33);<br>
 * p.useStrictHeaders(true);<br>
 * Message msg = new Message(CELL NUMBER);<br>
 * UDHParser.setSmartMessage(msg, p);<br>
 * gsmCell.sendPictureMessage(msg);<br></p></tt>
 */
public class OperatorLogo extends SmartMessageBinary {

	/**
	 * This member stores the operator logo to send.
	 */
	private OTABitmapEncoder m_image;
	
	/**
	 * This member stores the mobile country code of the country that
	 * the source operator is situated in.
	 */
	private int m_countryCode = 0;
	
	/**
	 * This member stores the Network Mobility Code of the source operator.
	 */
	private int m_networkCode = 0;
	
	/**
	 * This member stores the version number to give this logo. The initial
	 * value is set to 0, and the version field will only be present in the message
	 * header if useStrictHeaders() has been called with a true value.
	 */
	private String m_version = "0";
	
	/**
	 * This flag, if set to true, will force the Logo to use strict logo headers.
	 */
	private boolean m_useStrictHeaders = false;
	
	/**
	 * Sets the image to be converted to an OTA bitmap and sent 
	 * Over the air.
	 */
	public void setOperatorLogo(OTABitmapEncoder image) {
		m_image = image;
	}
	
	/**
	 * Retrieves the image used for this message.
	 */
	public OTABitmapEncoder getOperatorLogo() { return m_image; }
	
	/**
	 * This method sets the mobile country code that is used to 
	 * identify the source operator. The maximum code is 9999.
	 * The default is 0
	 * @param countryCode The code to apply to this object.
	 * @throws IllegalArgumentException Thrown when a negative value or
	 * a value greater than 4 digits is specified. 
	 */
	public void setCountryCode(int countryCode) throws IllegalArgumentException {
		// Four digits are all convertToBCD can hold. A larger value would lose its top digit
		// there.
		if( countryCode < 0 || countryCode > 9999 ) {
			String e = "Country code is at max a  4 digit value";
			throw new IllegalArgumentException(e);
		}
		
		m_countryCode = countryCode;
	}
	
	/**
	 * Retrieves the country code set
	 */
	public int getCountryCode() { return m_countryCode; }
	
	/**
	 * This method sets the 2 digit mobile network code that is used
	 * to identify the source operator. The default is 0.
	 * @param networkCode The mobile network code to use.
	 * @throws IllegalArgumentException Thrown when a negative value or
	 * a value higher than 2 digits is used.
	 */
	public void setNetworkCode(int networkCode) throws IllegalArgumentException {
		// getHeader uses only the first BCD byte for the network code, so two digits is all the
		// header carries.
		if( networkCode < 0 || networkCode > 99 ) {
			String e = "Network code is at max a  3 digit value";
			throw new IllegalArgumentException(e);
		}
		
		m_networkCode = networkCode;
	}
	
	/**
	 * Retrieves the network code set.
	 */
	public int getNetworkCode() { return m_networkCode; }
	
	/**
	 * Sets the version of the operator logo to install. This value
	 * is only set in the header of the Operator Logo if you call
	 * the useStrictHeaders() method with true.
	 * @param version The version of the operator logo.
	 */
	public void setOperatorLogoVersion(String version) {
		m_version = version;
	}
	
	/**
	 * Retrieves the version of the operator logo being sent.
	 */
	public String getOperatorLogoVersion() { return m_version; }
	
	/**
	 * Sets whether to use strict headers in the message being sent. With
	 * strict headers the logo header starts with the first character of
	 * the operator logo version and ends with a line feed byte. The
	 * default is false.
	 */
	public void useStrictHeaders(boolean strictHeaders) {
		m_useStrictHeaders = strictHeaders;
	}
	
	/**
	 * If this returns true then strict headers should be used 
	 * in the encoding of the message.
	 */
	public boolean isUsingStrictHeaders() { return m_useStrictHeaders; }
	
	/**
	 * Converts the passed in value to a 2 byte BCD array. 
	 */
	protected byte[] convertToBCD(int value) {
		byte[] bArray = new byte[2];
		
		// get the number of digits in value
		int tmp = value;
		// Zero and negative values count as zero digits and take the single-digit path. For
		// example, 0 gives {0x00, 0xFF} and 5 gives {0x50, 0xFF}.
		int noDigits = 0;
		while( tmp > 0 ) {
			tmp = tmp / 10;
			++noDigits;
		}
		
		// a single digit goes in the high nibble of the first byte, the second byte is 0xFF
		if( noDigits <= 1 ) {
			bArray[1] = (byte)0xFF;
			bArray[0] = (byte)(value << 4);
			
			return bArray;
		}
		
		/*
		 * Since the BCD content is 4 nibbles the maximum
		 * value can be 9999. If the number of digits is
		 * less than 4 then the start of the BCD array is
		 * padded with 0x0F nibbles.
		 */
		byte[] digits = new byte[4];	
		// The 0x0F padding fills the leading slots, then digits are taken least significant first.
		// For example, 640 gives digits {F,0,4,6} and bytes {0x46, 0xF0}, 33 gives {0x33, 0xFF},
		// and 1234 gives {0x21, 0x43}.
		for(int i = 0; i < 4; ++i) {
			if( i < ( 4 - noDigits ) ) {
				digits[i] = (byte)0x0F;	
			} else {
				digits[i] = (byte)(value % 10);
				value = value / 10;
			}
		}

		bArray[0] = (byte)((digits[2] << 4) | (digits[3]));
		bArray[1] = (byte)((digits[0] << 4) | (digits[1]));
	
		return bArray;
	}
	
	/**
	 * Retrieves the header for the image data.
	 */
	protected byte[] getHeader() throws MessageGenerationException {
		byte[] header = null;
		int index = 0;
		
		if( m_useStrictHeaders ) {
			header = new byte[5];
		} else {
			header = new byte[3];
		}
	
		if( m_useStrictHeaders ) {
			// Only the first char of the version is sent, cast to a byte. With strict headers on,
			// a null or empty version throws here.
			header[index++] = (byte)m_version.charAt(0);
		}
		
		// For example, country 640 and network 33 give the bytes 0x46 0xF0 0x33. Strict headers
		// put the version char before them and 0x0A after.
		byte[] bArray = convertToBCD(m_countryCode);
		header[index++] = bArray[0];
		header[index++] = bArray[1];
		
		bArray = convertToBCD(m_networkCode);
		header[index++] = bArray[0];
		
		if( m_useStrictHeaders ) {
			header[index++] = (byte)10;
		}
		
		return header;
	}
		
	/**
	 * The images header and ota data is packed into the 
	 * message body.
	 */
	protected void packMessageBody() throws MessageGenerationException {
		super.packMessageBody();
		
		byte[] otaImage = null;
		
		try {
			// m_image must be set. A null image throws NullPointerException here, not
			// MessageGenerationException.
			otaImage = m_image.encode();
		}
		catch (EncodingException exc) {
			throw new MessageGenerationException("Error encoding image");
		}
		
		/*
		 * Now we pack the message
		 */
		byte[] headers = getHeader();
		int l = headers.length + otaImage.length;
		
		m_binaryMessage = new byte[l];
		
		System.arraycopy(headers, 0, m_binaryMessage, m_index, headers.length);
		m_index += headers.length;
		
		System.arraycopy(otaImage, 0, m_binaryMessage, m_index, otaImage.length);
		m_index += otaImage.length;
	}
	
	/**
	 * This method sets the User Data Header on the passed in Message
	 * object according to the logo specifications.
	 * @param m The Message object on which to set the UDH
	 */
	protected void setUDH(Message m) {
		byte[] udh = new byte[7];
		
		udh[0] = 0x06;
		udh[1] = 0x05;
		udh[2] = 0x04;
		udh[3] = 0x15;
		udh[4] = (byte)0x82;
		udh[5] = 0x15;
		udh[6] = (byte)0x82;
		
		m.setUDH(udh);
		// Besides the UDH, this also sets the data coding scheme, which the OTA setUDH does not.
		m.setDCS(0xF5);
	}
}

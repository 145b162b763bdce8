package calsavan.sms.smartmessaging;

import calsavan.util.OctetList;

/**
 * This class handles the Value field as in PIModifyData
 *
 */
class Value extends OTAConstants {
	//0x11 - indicates that its a data field
	private byte m_code;

	//Data Header. Currently its 0x03 for 8bit ASCII charset
	private byte m_dataHeader;

	//The actual data. ASCII Octets
	private byte[] m_value;
	
	//The Data terminator. Currently 0x00.
	private byte m_dataTerminator;	

	/**
	 * Only the code is set here, so getBytes writes this single octet and nothing else for any
	 * code other than 0x11.
	 */
	public Value(byte code)
	{
		m_code = code;
	}
	
	public Value(byte[] data)
	{
		m_code = VALUE;
		m_dataHeader = INLINE_STRING;
		m_dataTerminator = END_INLINE_STRING;
		m_value = data;
	}

	public byte[] getBytes()
	{
		OctetList ol = new OctetList();
		ol.write( m_code, 8 );
	
		// Header, data and terminator follow only for code 0x11, so data given to the byte[]
		// constructor always travels between 0x03 and 0x00.
		if( m_code == VALUE )
		{
			ol.write( m_dataHeader, 8 );
			for( int j = 0; j < m_value.length; j++ )
			{
				ol.write( m_value[j], 8 );
			}
			ol.write( m_dataTerminator, 8 );
		}
		return ol.getBytes();
	}
}

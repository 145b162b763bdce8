package calsavan.sms.smartmessaging;

import calsavan.util.OctetList;

/**
 * This is a wrapper class for a Characteristic parameters 
 * being set using the Smart Messaging protocol.
 * The parameter value(m_value) has code depending on what 
 * needs to be set. See the Smart Messaging specification for
 * the various values allowed for a particular case.
 */
class Param extends OTAConstants {
	/**
	 * This specifies the Code that must be set
	 * for a particular parameter.
	 */
	private byte m_code;
	
	/**
	 * This Value object stores the Value that is used
	 * by a particular Param.
	 */
	private Value m_value;
	
	/**
	 * This member indicates the end of a parameter. It is always 0x01.
	 */
	private byte m_endParam;
	
	/**
	 * This constructor must be used to instantiate a new Param object.
	 * @param code The code that decides which parameter is set by
	 * the Characteristic object that holds this Param object.
	 * @param val The value of the parameter.
	 */ 
	public Param(byte code, Value val) {
		m_code = code;
		
		m_value = val;
		
		// The end marker is always 0x01 and is never changed after construction.
		m_endParam = END_PARAM;
	}
	
	/**
	 * Retrieves the param as an array of bytes.
	 */
	public byte[] getBytes() {
		OctetList ol = new OctetList();
		
		// The layout is 0x87, the code, the value bytes, then the end marker, so the result is
		// always three bytes longer than the value.
		ol.write(PARAM_WITH_ATTRIBUTES, 8);
		ol.write(m_code, 8);
		
		byte[] bArray = m_value.getBytes();
		for(int j = 0; j < bArray.length; ++j) {
			ol.write(bArray[j], 8);
		}
		
		ol.write(m_endParam, 8);
		
		return ol.getBytes();
	}
}

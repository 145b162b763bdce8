package calsavan.sms.smartmessaging;

import calsavan.util.OctetList;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A characteristic represents a single setting and maybe associated with 
 * parameters to further describe the setting
 *
 */

class Characteristic	
	extends OTAConstants
{
	/**
	 * Creates a new Characteristic
	 *
	 * @param code characteristic type
	 */	
	public Characteristic(byte code)
	{
		m_code = code;
	}
	
	/**
	 * Set the top level value of the setting
	 *
	 * @param value the value
	 */
	public void setValue(Value value)
	{
		m_value = value;
	}
	
	
	/**
	 * Add parameters to this setting
	 *
	 * @param name Parameter type	 
	 * @param value the parameter value as a byte
	 */		
	public void addParam(byte name, Byte value)
	{
		// A null Byte throws NullPointerException here.
		Value val = new Value(value.byteValue());
		Param param = new Param(name, val);
		addParam(param);
	}
	
	/**
	 * Add parameters to this setting
	 *
	 * @param name Parameter type	 
	 * @param value the parameter value as a string
	 */		
	public void addParam(byte name, String value)
	{
		// UTF-8, the charset that the OTA message's headers declare.
		Value val = new Value(value.getBytes(StandardCharsets.UTF_8));
		Param param = new Param(name, val);
		addParam(param);
	}
	
      	
	/**
	 * Add parameters to this setting
	 *
	 * @param param the parameter
	 */	
	public void addParam(Param param)
	{	
		m_params.add(param);
	}
	
	/**
     * get the raw characteristic as binary octets
     *
     * @return byte[] encoded setting
     */
	public byte[] getBytes()
    {
    	// Get the value bytes
    	
    	OctetList ol = new OctetList();
    	// Layout: marker, code, optional value bytes, end marker, then each param in the order
    	// added, then the terminator. Each write is one octet.
    	ol.write(CHARACTERISTIC_WITH_CONTENT, 8);
		ol.write(m_code, 8);
		if (m_value != null)
		{
			byte[] bArray = m_value.getBytes();
			for (int j=0; j<bArray.length; j++)
				ol.write(bArray[j], 8);    	
		}		
		ol.write(END_CHARACTERISTIC, 8);

		// Now add the params

		for (int i=0; i<m_params.size(); i++)
		{
			Param param = (Param)m_params.get(i);			
			byte[] bArray = param.getBytes();
			for (int j=0; j<bArray.length; j++)
				ol.write(bArray[j], 8);	    	
		}
		ol.write(m_terminator, 8);
    
        return ol.getBytes();
    }
   
	private byte m_code;
	/**
	 * The terminator equals END_CHARACTERISTIC, so the closing code appears both after the value
	 * and after the params.
	 */
	private byte m_terminator = END_CHARACTERISTIC;	
	private ArrayList m_params = new ArrayList();
	private Value m_value;	
}

package calsavan.sms.smartmessaging;

import calsavan.util.OctetList;

import java.util.ArrayList;

/**
 * Internal class to model a list of Characteristics
 *
 */
class CharacteristicList
	extends OTAConstants
{
	/**
	 * Creates a new CharacteristicList
	 */
	public CharacteristicList()
	{
		;
	}
	
	/**
	 * Add an Characteristic to the list
	 *
	 * @param characteristic the setting
	 */	
	public void add(Characteristic characteristic)
	{
		m_characteristics.add(characteristic);
	}
	
	/**
     * Return the byte [] representation of the OTA list
     *
     * @return byte[] of the characteristic list
     */
	public byte[] getBytes()
    {
    	// Wraps each characteristic's bytes in add order between the list markers. An empty list
    	// yields just those two octets.
    	OctetList ol = new OctetList();
    	ol.write(CHARACTERISTIC_LIST_WITH_CONTENT, 8);
    	
    	for (int i=0; i<m_characteristics.size(); i++)
    	{
    		Characteristic c = (Characteristic)m_characteristics.get(i);
		
			byte[] bArray = c.getBytes();
			for (int j=0; j<bArray.length; j++)
				ol.write(bArray[j], 8);
    	}
    	ol.write(END_CHARACTERISTIC_LIST, 8);
    	
        return ol.getBytes();
    }
        		
	private ArrayList m_characteristics = new ArrayList();	
}

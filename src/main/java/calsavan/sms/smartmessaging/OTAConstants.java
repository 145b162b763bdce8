/*
 * Shared byte codes for building OTA settings in binary form. Characteristic and
 * CharacteristicList extend this class so they can write the opening and closing markers of lists
 * and characteristics. The other constants name types, parameters and value encodings.
 */
package calsavan.sms.smartmessaging;

/**
 * Constants used for OTA 
 *
 */
abstract class OTAConstants
{
    // Characteristic Codes
    
    protected static final byte CHARACTERISTIC_LIST_WITH_CONTENT =      (byte)0x45; // 0100 0101 Characteristic list with content
    /**
     * Characteristic.getBytes writes this before the characteristic's code byte, and closes it
     * with END_CHARACTERISTIC.
     */
    protected static final byte CHARACTERISTIC_WITH_CONTENT    =        (byte)0xC6; // 1100 0110 Characteristic with content

    protected static final byte TYPE_BOOKMARK  =                        (byte)0x7F;
    protected static final byte TYPE_URL =                              (byte)0x07;
    protected static final byte TYPE_NAME =                             (byte)0x08;
    protected static final byte TYPE_ADDRESS =                          (byte)0x06;
        
    protected static final byte TYPE_ID  =                              (byte)0x7D;
    
    // Param Names
     
         
    protected static final byte NAME  =                                 (byte)0x10;
    /**
     * Some parameter names share a value with the parameter codes below: NAME_NAME and PARAM_NAME
     * are both 0x15, and NAME_URL and PARAM_URL are both 0x17. A byte alone therefore does not
     * show which constant wrote it.
     */
    protected static final byte NAME_BEARER =                           (byte)0x12;
    protected static final byte NAME_PROXY =                            (byte)0x13;
    protected static final byte NAME_PORT =                             (byte)0x14;
    protected static final byte NAME_NAME =                             (byte)0x15;
    protected static final byte NAME_PROXYTYPE =                        (byte)0x16;
    protected static final byte NAME_URL =                              (byte)0x17;
    
    // Bearer Names
    
    protected static final byte NAME_ISPNAME  =                         (byte)0x00;
    protected static final byte NAME_PROXYAUTHNAME =                    (byte)0x18;
    protected static final byte NAME_PROXYAUTHSECRET =                  (byte)0x19;
    protected static final byte NAME_SMSSMSCADDRESS =                   (byte)0x1A;
    protected static final byte NAME_USSDSERVICECODE =                  (byte)0x1B;
    protected static final byte NAME_GPRSACCESSPOINT =                  (byte)0x1C;
    protected static final byte NAME_PPPLOGINTYPE =                     (byte)0x1D;
   	protected static final byte NAME_PROXYLOGINTYPE =                   (byte)0x1E; 
       
    protected static final byte NAME_CSDDIALSTRING =                    (byte)0x21;
    protected static final byte NAME_CSDCALLTYPE =                      (byte)0x28;
    protected static final byte NAME_CSDCALLSPEED =                     (byte)0x29;

    protected static final byte NAME_PPPAUTHTYPE =                      (byte)0x22;
    protected static final byte NAME_PPPAUTHNAME =                      (byte)0x23;
    protected static final byte NAME_PPPAUTHSECRET =                    (byte)0x24;

	//Param Codes
	
	protected static final byte PARAM_WITH_ATTRIBUTES =                 (byte)0x87;
	/**
	 * END_ATTRIBUTES, END_PARAM, END_CHARACTERISTIC and END_CHARACTERISTIC_LIST all equal 0x01.
	 * Which block a given 0x01 closes follows only from where the writer placed it.
	 */
	protected static final byte END_ATTRIBUTES =                        (byte)0x01;
	
	protected static final byte PARAM_NAME =                            (byte)0x15; // Optional name qualifier length byte plus a byte array
    protected static final byte VALUE    =                              (byte)0x11; // 0001 0001 Value length byte plus byte array
	protected static final byte END_PARAM =                             (byte)0x01;     
	protected static final byte PARAM_URL =                             (byte)0x17;     
	
		
	// Value Codes
	
	protected static final byte INLINE_STRING =                         (byte)0x03;  // 0000 0011 Nul-terminated string
    protected static final byte END_INLINE_STRING =                     (byte)0x00;  // 0000 0000 Nul (0) byte
    /**
     * Characteristic.getBytes writes this twice. It goes once after the code and value, and once
     * as the terminator after all params. Code 0x07 with one param therefore ends its value part
     * with 0x01 and its whole block with a second 0x01.
     */
    protected static final byte END_CHARACTERISTIC =                    (byte)0x01;   // 0000 0001
    /**
     * CharacteristicList.getBytes writes this once, after every characteristic, to close the list
     * opened by CHARACTERISTIC_LIST_WITH_CONTENT.
     */
    protected static final byte END_CHARACTERISTIC_LIST =               (byte)0x01;   // 0000 0001
    
}

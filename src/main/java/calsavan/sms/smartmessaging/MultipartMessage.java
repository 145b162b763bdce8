package calsavan.sms.smartmessaging;

import calsavan.sms.gateway.Message;

/**
 * An abstract class for messages that can be made up of multiple parts
 *
 */
public abstract class MultipartMessage
    extends SmartMessageBinary
{  
    /**
     * Pack an individual part into the message buffer
     *
     * @param id     The part id
     * @param bArray The part content
     */
    protected void packMessagePart(int id,  
                              byte[] bArray) 
    {  
        // pack id
        m_binaryMessage[m_index++] = (byte)id;
        
        //Pack length of data
        byte[] l = convertToByteArray(bArray.length, 2);
        // The length field is requested as two octets. The caller must have room for 3 +
        // bArray.length octets from m_index.
        System.arraycopy(l, 0, m_binaryMessage, m_index, l.length);
        m_index += l.length;
        
        // Pack data
        System.arraycopy(bArray, 0, m_binaryMessage, m_index, bArray.length);
        // m_index moves past each part, so successive calls append parts in call order.
        m_index += bArray.length;        
    }
    
    
    /**
     * Fixed seven-octet header; unlike CLIIcon, the DCS is left unchanged.
     */
    protected void setUDH(Message m) 
    {
        byte[] udh = new byte[7];
        udh[0] = (byte)0x06;
        udh[1] = (byte)0x05;
        udh[2] = (byte)0x04;
        udh[3] = (byte)0x15;
        udh[4] = (byte)0x8a;
        udh[5] = (byte)0x15;
        udh[6] = (byte)0x8a;
        m.setUDH(udh);
    }
}

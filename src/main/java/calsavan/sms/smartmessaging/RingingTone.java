/*
 * Wraps a RingingToneEncoder as a binary smart message. The base class's generateMessage calls
 * packMessageBody, which stores the encoder's bytes, and then setUDH, which sets the header and
 * data coding.
 */
package calsavan.sms.smartmessaging;

import calsavan.sms.gateway.Message;

public class RingingTone extends SmartMessageBinary
{
    private RingingToneEncoder encoder;
    
    public RingingTone(RingingToneEncoder encoder)
    {
        setRingingTone(encoder);
    }
    
    public void setRingingTone(RingingToneEncoder encoder)
    {
        this.encoder = encoder;
    }
    
    public RingingToneEncoder getRingingTone()
    {
        return encoder;
    }

    protected void packMessageBody() throws MessageGenerationException
    {
        super.packMessageBody();
        // The encoder is read here, at pack time, so a tone set with setRingingTone after
        // construction is the one that gets sent.
        m_binaryMessage = encoder.encode();
    }

    protected void setUDH(Message m)
    {
        // The first byte, 6, counts the six bytes after it, so the array stays 7 long. The base
        // class adds this length to the body when it checks the 140-byte limit.
        byte udh[] = new byte[7];
        // UDHL
        udh[0] = (byte)0x06;
        // IEI
        udh[1] = (byte)0x05;
        // IEDL
        udh[2] = (byte)0x04;
        // IED
        udh[3] = (byte)0x15;
        udh[4] = (byte)0x81;
        udh[5] = (byte)0x15;
        udh[6] = (byte)0x81;
        m.setUDH(udh);
        m.setDCS(245);
    }
    
}

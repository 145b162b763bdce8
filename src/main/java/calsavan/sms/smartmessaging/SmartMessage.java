/*
 * Base for smart messages. It holds the destination address that subclasses use when they build
 * the outgoing Message in generateMessage.
 */
package calsavan.sms.smartmessaging;

import calsavan.sms.gateway.Message;

public abstract class SmartMessage
{
    protected String m_destination;

    public abstract Message generateMessage()
        throws MessageGenerationException;
    
    public void setDestAddr(String dest)
    {
        m_destination = dest;
    }
    
    public String getDestAddr()
    {
        return m_destination;
    }
}

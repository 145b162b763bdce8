package calsavan.sms.smartmessaging;

import calsavan.sms.gateway.Message;

/**This is an abstract class that should be subclassed by all classes
 * that create/generate Smart Messaging SMS binary messages.
 *
 *<p><b>Template Methods Design Pattern</b>
 *<p>The classes that subclass this message type will be implementing
 * the protected methods <i>setUDH</i> and <i>packMessageBody</i>.
 * These methods are called from this class.  This implements the
 * <i>Template Method Design Pattern</i>.  The methods are such:
 *
 *<br><br><i>protected void packMessageBody()</i>
 *<br>
 *<br>Packs the application data into the Message m_binaryMessage field.
 * Subclasses of this class should override this method, and invoke
 * the superclass's version of this method.
 *
 *<br><br><i>protected void setUDH(Message m)</i>
 *<br>
 *<br>Sets the UDH and DCS fields of the message <i>m</i>.
 * Subclasses of this class are responsible for implementing this
 * method.  See <i>generateMessage()</i> for a better description of the usage.
 *
 *<p>See Also: <i>SmartMessage.generateMessage()</i>, <i>Message</i>
 */
public abstract class SmartMessageBinary
    extends SmartMessage
{

    /**
     * packMessageBody must set this field. It is read outside the try block, so a null here
     * escapes as NullPointerException, not as MessageGenerationException.
     */
    protected byte[] m_binaryMessage;
    protected int m_index = 0;

    protected void packMessageBody()
        throws MessageGenerationException
    {
    }

    protected abstract void setUDH(Message m);

    /**Generates a message storing a binary message.
     *
     *<br><br><b>Template Methods Design Pattern</b>
     *<p>The classes that subclass this message type will be implementing
     * the protected methods <i>setUDH</i> and <i>packMessageBody</i>.
     * These methods are called from this class.  This implements the
     * <i>Template Method Design Pattern</i>.  The methods are such:
     *
     *<br><br><i>protected void packMessageBody()</i>
     *<br>
     *<br>Packs the application data into the Message m_binaryMessage field.
     * Subclasses of this class should override this method, and invoke
     * the superclass's version of this method.
     *
     *<br><br><i>protected void setUDH(Message m)</i>
     *<br>
     *<br>Sets the UDH and DCS fields of the message <i>m</i>.
     * Subclasses of this class are responsible for implementing this
     * method.
     *
     *<br>
     *<br><br><b>Note to Subclasses</b>
     *<p>Subclasses of this class should override the <i>packMessageBody</i>
     * method to pack the application data into a byte array.  This byte
     * array is stored in the variable m_binaryMessage.  Subclasses must
     * also override the <i>setUDH</i> method to set the UDH and DCS fields
     * of the Message.
     *
     *<p>See Also: <i>packMessageBody</i>, <i>setUDH</i>, <i>Message</i>
     *
     *@return Message from which this SMS is sent or retrieved.
     *@exception MessageGenerationException If a possible error occurres.
     */
    public Message generateMessage()
        throws MessageGenerationException
    {
        // The destination is checked before any packing, so no body is built for a message that
        // cannot be addressed.
        if (m_destination == null)
            throw new MessageGenerationException("Destination not set");

        Message m    = null;
        int     length = 0;

        packMessageBody();
        length += m_binaryMessage.length;

        try
        {
            // The message starts with empty text. The binary body is attached only after the size
            // check passes.
            m = new Message("", m_destination);
            setUDH(m);

            byte udh[] = m.getUDH();
            length += udh.length;
            // The limit of 140 covers the body and the UDH together. With RingingTone's 7-byte
            // UDH, the encoded tone may take up to 133 bytes.
            if (length > 140)
            {
                StringBuffer sb = new StringBuffer();

                sb.append("Message size exceeds the 140 byte limit (");
                sb.append(length);
                sb.append(")");
                throw new MessageGenerationException(sb.toString());
            }
            m.setMessageBody(m_binaryMessage);
        }
        catch (MessageGenerationException e)
        {
            // Rethrow MessageGenerationExceptions
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure, including one from setUDH or Message, is wrapped. Only its
            // toString text is kept.
            throw new MessageGenerationException(
                "Unknown exception " + e.toString());
        }
        return m;
    }

    /**Converts an <i>integer</i> to a <i>byte</i> array.
    *
     *@param intValue Integer to be converted to a byte array.
     *@param numBytes Number of bytes in the resulting <i>byte</i> array.
     *@return <i>byte</i> array representation of the <i>integer</i>.
     */
    protected byte[] convertToByteArray(int intValue, int numBytes)
    {
        // The result is big-endian and keeps only the low numBytes bytes. For example 0x1234 with
        // 2 gives {0x12, 0x34}. Because of the sign-extending shift, -1 with 4 gives four 0xFF
        // bytes. A numBytes of 0 gives an empty array.
        byte toReturn[] = new byte[numBytes];
        byte b;
        int  pos = numBytes - 1, i;

        for (i = 0; i < numBytes; i++)
        {
            b               = (byte) (intValue & 0x0ff);
            toReturn[pos--] = b;
            intValue        = intValue >> 8;
        }
        return toReturn;
    }
}

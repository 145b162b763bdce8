package calsavan.sms.smartmessaging;

/**
 * The MessageGenerationException is thrown when the user tries to build an
 * OpenType message before all the required parameters have been set. Refer
 * to the appropriate message definition for details
 *
 */
public class MessageGenerationException 
    extends Exception
{
    /**
     * Thrown from packMessageBody when a required field is unset or a part fails to encode.
     */
    public MessageGenerationException()
    {
        ;
    }
    
    public MessageGenerationException(String msg)
    {
        super(msg);
    }   
}

package calsavan.sms.gateway;

/**
 * Raised when a message cannot be built or changed.
 */
public class MessageException extends Exception
{
    public MessageException(String msg)
    {
        super(msg);
    }
}

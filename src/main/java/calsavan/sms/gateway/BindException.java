package calsavan.sms.gateway;

/**
 * Raised when an inbound queue cannot be bound or unbound.
 */
public class BindException extends QueueException
{
    public BindException(String msg)
    {
        super(msg);
    }
}

package calsavan.sms.gateway;

/**
 * Raised when a listener can take no further events.
 */
public class FatalEventDeliveryException extends EventDeliveryException
{
    public FatalEventDeliveryException(String msg)
    {
        super(msg);
    }
}

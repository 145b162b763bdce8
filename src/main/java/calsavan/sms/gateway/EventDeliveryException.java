package calsavan.sms.gateway;

/**
 * Raised when a listener cannot take an event.
 */
public class EventDeliveryException extends Exception
{
    public EventDeliveryException(String msg)
    {
        super(msg);
    }
}

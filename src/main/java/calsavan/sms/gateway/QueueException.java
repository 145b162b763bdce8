package calsavan.sms.gateway;

/**
 * Raised when the gateway's queue refuses a request.
 */
public class QueueException extends Exception
{
    public QueueException()
    {
        super();
    }

    public QueueException(String msg)
    {
        super(msg);
    }
}

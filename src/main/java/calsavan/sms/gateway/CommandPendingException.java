package calsavan.sms.gateway;

/**
 * An exception that indicates the caller has already requested the same
 * message processing and it is in progress.
 *
 */
public class CommandPendingException extends QueueException
{
    /**
     *
     * @param msg String
     */
    public CommandPendingException(String msg)
    {
        // The text is passed unchanged to QueueException.
        super(msg);
    }
}

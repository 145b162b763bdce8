package calsavan.sms.gateway;

/**
 * The ticket a message gets when the gateway queues it.
 */
public class QueueTicket extends Ticket
{
    static final long serialVersionUID = 1L;

    private String id;

    public QueueTicket(String id, Message message, String timeStamp)
    {
        super(message, timeStamp);
        this.id = id;
    }

    public String getID()
    {
        return id;
    }
}

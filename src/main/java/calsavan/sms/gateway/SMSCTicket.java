package calsavan.sms.gateway;

/**
 * The ticket a message gets when an SMSC has accepted it, with the queue ticket it came from.
 */
public class SMSCTicket extends Ticket
{
    static final long serialVersionUID = 1L;

    private String smscID;
    private QueueTicket queueTicket;

    public SMSCTicket(String smscID, Message message, String timeStamp, QueueTicket queueTicket)
    {
        super(message, timeStamp);
        this.smscID = smscID;
        this.queueTicket = queueTicket;
    }

    public String getSMSCID()
    {
        return smscID;
    }

    public QueueTicket getQueueTicket()
    {
        return queueTicket;
    }
}

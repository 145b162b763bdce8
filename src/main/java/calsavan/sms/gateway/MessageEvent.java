/*
 * Pairs an inbound message with the name of the queue it arrived on, both fixed at construction.
 * The ticket, delivery channel and channel group start null and are filled in later through their
 * setters.
 */
package calsavan.sms.gateway;

/**
 * An inbound message, raised to the listener bound to the queue it arrived on.
 */
public class MessageEvent extends SMEvent
{
    static final long serialVersionUID = 1L;

    private Message message;
    private String queueName;
    /**
     * Typed as the base Ticket, so it can hold a QueueTicket or an SMSCTicket.
     */
    private Ticket ticket;
    private String deliveryChannel;
    private String deliveryChannelGroup;

    public MessageEvent(Message message, String queueName)
    {
        this.message = message;
        this.queueName = queueName;
    }

    public Message getMessage()
    {
        return message;
    }

    public String getQueueName()
    {
        return queueName;
    }

    public Ticket getTicket()
    {
        return ticket;
    }

    public void setTicket(Ticket ticket)
    {
        this.ticket = ticket;
    }

    public String getDeliveryChannel()
    {
        return deliveryChannel;
    }

    public void setDeliveryChannel(String deliveryChannel)
    {
        this.deliveryChannel = deliveryChannel;
    }

    public String getDeliveryChannelGroup()
    {
        return deliveryChannelGroup;
    }

    public void setDeliveryChannelGroup(String deliveryChannelGroup)
    {
        this.deliveryChannelGroup = deliveryChannelGroup;
    }
}

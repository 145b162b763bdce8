/*
 * Records what the gateway holds about a message it took on: the message and a timestamp string,
 * both fixed at construction. The account, cancel flag, delivery channel, channel group, gateway
 * URI and state are mutable and start as null, false or 0. The constructor is protected, so
 * tickets are made through subclasses such as QueueTicket and SMSCTicket, which add their own ids.
 */
package calsavan.sms.gateway;

import java.io.Serializable;

/**
 * The gateway's receipt for a message it has taken on.
 */
public class Ticket implements Serializable
{
    static final long serialVersionUID = 1L;

    private Message message;
    /**
     * Kept as the caller's string; no format is parsed or checked.
     */
    private String timeStamp;
    private String accountName;
    private boolean cancelable;
    private String deliveryChannel;
    private String deliveryChannelGroup;
    private String gatewayURI;
    /**
     * An int whose values this class does not define; it starts at 0.
     */
    private int state;

    protected Ticket(Message message, String timeStamp)
    {
        this.message = message;
        this.timeStamp = timeStamp;
    }

    public Message getMessage()
    {
        return message;
    }

    public String getTimeStamp()
    {
        return timeStamp;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public boolean isCancelable()
    {
        return cancelable;
    }

    public void setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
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

    public String getGatewayURI()
    {
        return gatewayURI;
    }

    public void setGatewayURI(String gatewayURI)
    {
        this.gatewayURI = gatewayURI;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }
}

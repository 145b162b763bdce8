/*
 * Reports the result of one submitted message: the ticket it was given, a result code and an
 * optional reason text, fixed at construction. Delivery channel details and a receipt flag are set
 * afterwards.
 */
package calsavan.sms.gateway;

/**
 * The outcome of a submitted message, raised to the listener that submitted it.
 */
public class StatusEvent extends SMEvent
{
    static final long serialVersionUID = 1L;

    /**
     * These are the two codes that getCodeString names; the constructors accept any int.
     */
    public static final int S_DELIVERED = 0;
    public static final int S_FAILED = 1;

    /**
     * May be null; the constructors do not check it.
     */
    private Ticket ticket;
    private int resultCode;
    private String failureMessage;
    private String deliveryChannel;
    private String deliveryChannelGroup;
    /**
     * False unless setReceipt is called.
     */
    private boolean receipt;

    public StatusEvent(Ticket ticket, int resultCode)
    {
        // Leaves the failure message null.
        this(ticket, resultCode, null);
    }

    public StatusEvent(Ticket ticket, int resultCode, String failureMessage)
    {
        this.ticket = ticket;
        this.resultCode = resultCode;
        this.failureMessage = failureMessage;
    }

    public Ticket getTicket()
    {
        return ticket;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public String getFailureMessage()
    {
        return failureMessage;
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

    public boolean isReceipt()
    {
        return receipt;
    }

    public void setReceipt(boolean receipt)
    {
        this.receipt = receipt;
    }

    public String getCodeString(int code)
    {
        // Names the code passed in, not this event's own resultCode; for example, getCodeString(7)
        // returns "Unknown result code 7".
        switch (code) {
        case S_DELIVERED:
            return "Delivered";
        case S_FAILED:
            return "Failed";
        default:
            return "Unknown result code " + code;
        }
    }
}

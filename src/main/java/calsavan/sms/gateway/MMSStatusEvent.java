package calsavan.sms.gateway;

public class MMSStatusEvent extends StatusEvent
    {

    /**
     * These codes are named by getCodeString here; any other code is passed on to
     * StatusEvent.getCodeString.
     */
    public static final int S_MMS_MESSAGE_EXPIRED = 100;
    public static final int S_MMS_MESSAGE_RETRIEVED = 101;
    public static final int S_MMS_MESSAGE_REJECTED = 102;
    public static final int S_MMS_MESSAGE_FORWARDED = 103;
    public static final int S_MMS_MESSAGE_INDETERMINATE = 104;

    static final long serialVersionUID = 7524892389112891317L;
    private Address destination;
    /**
     * Primitive field that reads 0 until setTimestamp is called.
     */
    private long timestamp;
    /**
     * Null until setOutstandingAddresses is called; the array passed in is stored as given.
     */
    private Address[] outstandingAddresses;
    public MMSStatusEvent(Ticket mt, int result)
        {
        super(mt,result);
        }/*public MMSStatusEvent(Ticket mt, int result)*/
    public MMSStatusEvent(Ticket mt, int result, String message)
        {
        super(mt,result,message);
        }/*public MMSStatusEvent(Ticket mt, int result, String message)*/
    public Address getDestination()
        {
        return destination;
        }/*public Address getDestination()*/

    public void setDestination(Address destination)
        {
        this.destination = destination;
        }/*public void setDestination(Address destination)*/

    public long getTimestamp()
        {
        return timestamp;
        }/*public long getTimestamp()*/
    public void setTimestamp(long timestamp)
        {
        this.timestamp=timestamp;
        }/*public void setTimestamp(long timestamp)*/

    /**
     * Covers only codes 100 to 104; every other code falls through to the superclass text.
     */
    public String getCodeString(int code)
        {
        switch (code) {
        case MMSStatusEvent.S_MMS_MESSAGE_EXPIRED:
            return("MMS Message Expired");
        case MMSStatusEvent.S_MMS_MESSAGE_FORWARDED:
            return("MMS Message Forwarded");
        case MMSStatusEvent.S_MMS_MESSAGE_RETRIEVED:
            return("MMS Message Retrieved");
        case MMSStatusEvent.S_MMS_MESSAGE_INDETERMINATE:
            return("MMS Message Indeterminate");
        case MMSStatusEvent.S_MMS_MESSAGE_REJECTED:
            return("MMS Message Rejected");
        default:
            return(super.getCodeString(code));
            }/*switch (code)*/
        }/*public String getCodeString(int code)*/

    public Address[] getOutstandingAddresses()
        {
        return outstandingAddresses;
        }/*public Address[] getOutstandingAddresses()*/
    public void setOutstandingAddresses(Address[] outstandingRecipients)
        {
        this.outstandingAddresses = outstandingRecipients;
        }/*public void setOutstandingAddresses(Address[] outstandingRecipients)*/

    /**
     * Concatenate the destination address of this event.
     * @return the destination address or the empty string if destination is null
     * @see Address#getAddressString()
     */
    public String getDestinationAddressString()
        {
        // Never returns null; a missing destination reads as an empty string.
        if(destination == null)
            {
            return("");
            }/*if(destination == null)*/
        return (destination.getAddressString());
        }/*public String getDestinationAddressString()*/

    }/*public class MMSStatusEvent extends StatusEvent*/

package calsavan.sms.gateway;

import java.util.Collections;
import java.util.Map;

/**
 * Represents an Alert message, which typically can not be corelated to events
 * issued by the SMSC. This usually indicates an SME bound Alert message
 * regarding the change in availability of a subscriber.
 *
 */

public class AlertEvent extends SMEvent
{
    /**
     * The destination
     */
    private final MSISDNAddress dest;
    /**
     * The source
     */
    private final MSISDNAddress src;
    /**
     * Optional Parameters
     */
    private final Map optionalParams;
    /**
     * Used to store the Dummy Message for future referencing by consumers.
     */
    private Message msg;

    /**
     * Instantiate an AlertEvent
     *
     * @param dest The destination
     * @param src The source
     * @param optionalParams Optional parameters
     */

    public AlertEvent(MSISDNAddress dest, MSISDNAddress src, Map optionalParams)
    {
        this.dest = dest;
        this.src = src;
        this.optionalParams = optionalParams;
        // Stays null until getDummyMessage first builds it.
        this.msg = null;
    }

    /**
     * return the destination
     *
     * @return MSISDNAddress
     */

    public MSISDNAddress getDest()
    {
        return dest;
    }

    /**
     * Return the source
     *
     * @return MSISDNAddress
     */

    public MSISDNAddress getSrc()
    {
        return src;
    }

    /**
     * Return the Map of optional Parameters
     *
     * @return Map
     */

    public Map getOptionalParams()
    {
        // Never returns null; when no map was given, callers get the shared immutable empty map.
        return optionalParams == null ? Collections.EMPTY_MAP : optionalParams;
    }

    /**
     * Generate a String representation
     *
     * @return String
     */

    public String toString()
    {
        // Both dest and src must be non-null here, since toStringShort is called on each.
        return new StringBuffer()
            .append("AlertEvent[dest=")
            .append(dest.toStringShort())
            .append(",src=")
            .append(src.toStringShort())
            .append(",optional=")
            .append(optionalParams)
            .append(']')
            .toString();
    }

    /**
     * Return a dummy Message Object that emulates a Mobile Terminate Message.
     *
     * @return Message
     */
    public Message getDummyMessage() throws MessageException
    {
        // The Message is built once and cached, so every later call returns the same object. A
        // change one consumer makes to it is seen by all later callers.
        if (msg != null)
            return msg;
        msg = new Message();

        // Only the address string, TON and NPI of each end are copied; no other Message field is
        // set.
        msg.setDestAddr(dest.getAddressString());
        msg.setDestAddrTON(dest.getTON());
        msg.setDestAddrNPI(dest.getNPI());

        msg.setSrcAddr(src.getAddressString());
        msg.setSrcAddrTON(src.getTON());
        msg.setSrcAddrNPI(src.getNPI());
        return msg;
    }

    /**
     * Required to support Serializable interface
     */
    static final long serialVersionUID = 2469784240727178978L;
}

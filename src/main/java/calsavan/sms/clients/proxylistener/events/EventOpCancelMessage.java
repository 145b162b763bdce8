/*
 * Operation request to cancel the message identified by a gateway Ticket, with a flag saying
 * whether the requester wants events about it.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.sms.gateway.Ticket;

public class EventOpCancelMessage extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;

    protected Ticket ticket;
    protected boolean wantEvents;

    public EventOpCancelMessage() {
        super(EventCodes.CODE_OP_CANCEL_MESSAGE, EVENT_REQ_VERSION);
    }

    public EventOpCancelMessage(Ticket ticket, boolean wantEvents) {
        super(EventCodes.CODE_OP_CANCEL_MESSAGE, EVENT_REQ_VERSION);
        this.ticket = ticket;
        this.wantEvents = wantEvents;
    }

    /**
     * Distinct from getTicket, the inherited RDP ticket that toString prints first.
     */
    public Ticket getGatewayTicket() {
        return ticket;
    }

    public boolean wantEvents() {
        return wantEvents;
    }

    /**
     * No single payload exists for this request, so this always throws and the event cannot be
     * read back as a nested object.
     */
    public Object getObject() {
        throw new RuntimeException("Not applicable for this class");
    }

    public String toString() {
        return "EventOpCancelMessage:" + getTicket() + " Ticket = " + ticket
                + ", wantEvents = " + wantEvents;
    }
}

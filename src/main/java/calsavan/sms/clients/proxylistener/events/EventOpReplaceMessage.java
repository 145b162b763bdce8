/*
 * Operation request to replace the message identified by a gateway Ticket with a new Message, plus
 * a flag saying whether the requester wants events about it.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.Ticket;

public class EventOpReplaceMessage extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;

    protected Ticket ticket;
    protected Message msg;
    protected boolean wantEvents;

    public EventOpReplaceMessage() {
        super(EventCodes.CODE_OP_REPLACE_MESSAGE, EVENT_REQ_VERSION);
    }

    public EventOpReplaceMessage(Ticket ticket, Message msg,
            boolean wantEvents) {
        super(EventCodes.CODE_OP_REPLACE_MESSAGE, EVENT_REQ_VERSION);
        this.ticket = ticket;
        this.msg = msg;
        this.wantEvents = wantEvents;
    }

    /**
     * Returns the gateway Ticket of the message to replace, not the inherited RDP ticket from
     * getTicket that toString prints.
     */
    public Ticket getGatewayTicket() {
        return ticket;
    }

    public Message getMessage() {
        return msg;
    }

    public boolean wantEvents() {
        return wantEvents;
    }

    /**
     * With both a ticket and a message there is no single payload, so this always throws.
     */
    public Object getObject() {
        throw new RuntimeException("Not applicable for this class");
    }

    public String toString() {
        return "EventOpReplaceMessage:" + getTicket() + " Ticket = " + ticket
                + " Message = " + msg + ", wantEvents = " + wantEvents;
    }
}

/*
 * Event under CODE_MESSAGE wrapping a gateway Message; getMessage and getObject return the same
 * reference, so the Message can travel as a nested payload.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.sms.gateway.Message;

public class EventMessage extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;

    protected Message msg;

    /**
     * Leaves msg null for a same-package handler to fill.
     */
    public EventMessage() {
        super(EventCodes.CODE_MESSAGE, EVENT_REQ_VERSION);
    }

    public EventMessage(Message msg) {
        super(EventCodes.CODE_MESSAGE, EVENT_REQ_VERSION);
        this.msg = msg;
    }

    public Message getMessage() {
        return msg;
    }

    public Object getObject() {
        return msg;
    }

    public String toString() {
        return "EventMessage:" + getTicket() + " Message = " + msg;
    }
}

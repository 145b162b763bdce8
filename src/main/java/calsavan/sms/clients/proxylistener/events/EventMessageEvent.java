/*
 * Event under CODE_MESSAGEEVENT wrapping a gateway MessageEvent; getObject returns the same
 * reference as getMessageEvent, so the event can be nested as a payload.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.sms.gateway.MessageEvent;

public class EventMessageEvent extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;

    protected MessageEvent event;

    /**
     * Leaves event null for a same-package handler to fill.
     */
    public EventMessageEvent() {
        super(EventCodes.CODE_MESSAGEEVENT, EVENT_REQ_VERSION);
    }

    public EventMessageEvent(MessageEvent event) {
        super(EventCodes.CODE_MESSAGEEVENT, EVENT_REQ_VERSION);
        this.event = event;
    }

    public MessageEvent getMessageEvent() {
        return event;
    }

    public Object getObject() {
        return event;
    }

    public String toString() {
        return "EventMessageEvent:" + getTicket() + " MessageEvent = " + event;
    }
}

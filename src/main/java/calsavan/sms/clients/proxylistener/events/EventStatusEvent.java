/*
 * Event under CODE_STATUSEVENT wrapping a gateway StatusEvent; getObject returns the same
 * reference as getStatusEvent, so it can be nested as a payload.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.sms.gateway.StatusEvent;

public class EventStatusEvent extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;

    protected StatusEvent event;

    /**
     * Leaves event null for a same-package handler to fill.
     */
    public EventStatusEvent() {
        super(EventCodes.CODE_STATUSEVENT, EVENT_REQ_VERSION);
    }

    public EventStatusEvent(StatusEvent event) {
        super(EventCodes.CODE_STATUSEVENT, EVENT_REQ_VERSION);
        this.event = event;
    }

    public StatusEvent getStatusEvent() {
        return event;
    }

    public Object getObject() {
        return event;
    }

    public String toString() {
        return "EventStatusEvent:" + getTicket() + " StatusEvent = " + event;
    }
}

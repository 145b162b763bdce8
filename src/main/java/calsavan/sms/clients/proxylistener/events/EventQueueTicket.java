/*
 * Event under CODE_QUEUETICKET wrapping a gateway QueueTicket; getObject returns the same
 * reference as getQueueTicket, so the ticket can be nested as a payload.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.sms.gateway.QueueTicket;

public class EventQueueTicket extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;

    protected QueueTicket queueTicket;

    /**
     * Leaves queueTicket null for a same-package handler to fill.
     */
    public EventQueueTicket() {
        super(EventCodes.CODE_QUEUETICKET, EVENT_REQ_VERSION);
    }

    public EventQueueTicket(QueueTicket queueTicket) {
        super(EventCodes.CODE_QUEUETICKET, EVENT_REQ_VERSION);
        this.queueTicket = queueTicket;
    }

    public QueueTicket getQueueTicket() {
        return queueTicket;
    }

    public Object getObject() {
        return queueTicket;
    }

    public String toString() {
        return "EventQueueTicket:" + getTicket() + " QueueTicket = " + queueTicket;
    }
}

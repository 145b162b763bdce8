/*
 * Event under CODE_SMSCTICKET wrapping a gateway SMSCTicket; getObject returns the same reference
 * as getSMSCTicket, so the ticket can be nested as a payload.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.sms.gateway.SMSCTicket;

public class EventSMSCTicket extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;

    protected SMSCTicket smscTicket;

    /**
     * Leaves smscTicket null for a same-package handler to fill.
     */
    public EventSMSCTicket() {
        super(EventCodes.CODE_SMSCTICKET, EVENT_REQ_VERSION);
    }

    public EventSMSCTicket(SMSCTicket smscTicket) {
        super(EventCodes.CODE_SMSCTICKET, EVENT_REQ_VERSION);
        this.smscTicket = smscTicket;
    }

    public SMSCTicket getSMSCTicket() {
        return smscTicket;
    }

    public Object getObject() {
        return smscTicket;
    }

    public String toString() {
        return "EventSMSCTicket:" + getTicket() + " SMSCTicket = " + smscTicket;
    }
}

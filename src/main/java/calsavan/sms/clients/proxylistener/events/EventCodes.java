/*
 * Integer event codes that each event class passes to its base constructor and that handlers are
 * constructed with, grouped by hundreds into the generic response, data events, operation requests
 * and pseudo events.
 */
package calsavan.sms.clients.proxylistener.events;

public class EventCodes {

    public static final int CODE_GENERICRESPONSE = 0;

    // EventCodes (events)
    public static final int CODE_MESSAGE = 100;
    public static final int CODE_QUEUETICKET = 101;
    public static final int CODE_SMSCTICKET = 102;
    public static final int CODE_STATUSEVENT = 103;
    public static final int CODE_MESSAGEEVENT = 104;

    // EventCodes (operations)
    public static final int CODE_OP_SUBMIT_MESSAGE = 200;
    /**
     * Operation codes count up from 200, so submit, cancel, replace and bind/unbind are 200, 201,
     * 202 and 203.
     */
    public static final int CODE_OP_CANCEL_MESSAGE = CODE_OP_SUBMIT_MESSAGE + 1;
    public static final int CODE_OP_REPLACE_MESSAGE = CODE_OP_SUBMIT_MESSAGE + 2;
    public static final int CODE_OP_BIND_UNBIND = CODE_OP_SUBMIT_MESSAGE + 3;

    // EventCodes (pseudo events)
    public static final int CODE_THROWABLE = 500;
    /**
     * Resolves to 501, one past CODE_THROWABLE.
     */
    public static final int CODE_VOID = CODE_THROWABLE + 1;
}

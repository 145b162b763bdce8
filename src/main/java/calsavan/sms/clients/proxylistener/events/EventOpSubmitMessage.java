/*
 * Operation request to submit a gateway Message, with a flag saying whether the requester wants
 * events back about it.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.sms.gateway.Message;

public class EventOpSubmitMessage extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;

    protected Message msg;
    protected boolean wantEvents;

    public EventOpSubmitMessage() {
        super(EventCodes.CODE_OP_SUBMIT_MESSAGE, EVENT_REQ_VERSION);
    }

    public EventOpSubmitMessage(Message msg, boolean wantEvents) {
        super(EventCodes.CODE_OP_SUBMIT_MESSAGE, EVENT_REQ_VERSION);
        this.msg = msg;
        this.wantEvents = wantEvents;
    }

    public Message getMessage() {
        return msg;
    }

    public boolean wantEvents() {
        return wantEvents;
    }

    /**
     * Always throws, so this request cannot serve as a nested payload through
     * HandlerBase.readObject even though it holds a Message.
     */
    public Object getObject() {
        throw new RuntimeException("Not applicable for this class");
    }

    public String toString() {
        return "EventOpSubmitMessage:" + getTicket() + " Message = " + msg
                + ", wantEvents = " + wantEvents;
    }
}

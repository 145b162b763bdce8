/*
 * Reply event holding the ticket ID of the event it answers, plus an optional payload; objectID is
 * an event code that HandlerGenericResponse uses to find the handler that encodes and decodes that
 * payload.
 */
package calsavan.sms.clients.proxylistener.events;

public class EventGenericResponse extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;

    protected long originalEventTicketID;
    protected int objectID;
    protected Object obj;

    /**
     * Leaves every field at its default so HandlerGenericResponse.unpackPacket can assign the
     * protected fields directly.
     */
    public EventGenericResponse() {
        super(EventCodes.CODE_GENERICRESPONSE, EVENT_REQ_VERSION);
    }

    public EventGenericResponse(long originalEventTicketID, int objectID, Object obj) {
        super(EventCodes.CODE_GENERICRESPONSE, EVENT_REQ_VERSION);
        this.originalEventTicketID = originalEventTicketID;
        this.objectID = objectID;
        this.obj = obj;
    }

    public long getOriginalEventTicketID() {
        return originalEventTicketID;
    }

    public int getObjectID() {
        return objectID;
    }

    public Object getObject() {
        return obj;
    }

    public String toString() {
        return "EventGenericResponse:" + getTicket() + " Object = " + obj;
    }
}

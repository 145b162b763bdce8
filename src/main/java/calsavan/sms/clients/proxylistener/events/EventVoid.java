/*
 * Pseudo event with no payload: getObject returns null.
 */
package calsavan.sms.clients.proxylistener.events;

public class EventVoid extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;
    /**
     * Created once at class load, and the private constructor allows no other instance, so any
     * session ID set on it is seen by every holder.
     */
    private static EventVoid singleVoidInstance = new EventVoid();

    private EventVoid() {
        super(EventCodes.CODE_VOID, EVENT_REQ_VERSION);
    }

    public static EventVoid getSingleVoidInstance() {
        return singleVoidInstance;
    }

    public Object getObject() {
        return null;
    }

    public String toString() {
        return "EventVoid:" + getTicket();
    }
}

/*
 * Pseudo event under CODE_THROWABLE carrying a Throwable; getObject returns it, so an error can
 * travel as the payload of a response.
 */
package calsavan.sms.clients.proxylistener.events;

public class EventThrowable extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;

    protected Throwable throwable;

    /**
     * Leaves throwable null for a same-package handler to fill.
     */
    public EventThrowable() {
        super(EventCodes.CODE_THROWABLE, EVENT_REQ_VERSION);
    }

    public EventThrowable(Throwable throwable) {
        super(EventCodes.CODE_THROWABLE, EVENT_REQ_VERSION);
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public Object getObject() {
        return throwable;
    }

    public String toString() {
        return "EventThrowable:" + getTicket() + " Throwable = " + throwable;
    }
}

/*
 * Operation request to bind or unbind the named queue, with a force flag; bind and force are read
 * through methods named after the fields.
 */
package calsavan.sms.clients.proxylistener.events;

public class EventOpBindUnbind extends EventBase {

    public static final int EVENT_REQ_VERSION = 1;

    protected String queueName;
    protected boolean bind;
    protected boolean force;

    public EventOpBindUnbind() {
        super(EventCodes.CODE_OP_BIND_UNBIND, EVENT_REQ_VERSION);
    }

    public EventOpBindUnbind(String queueName, boolean bind, boolean force) {
        super(EventCodes.CODE_OP_BIND_UNBIND, EVENT_REQ_VERSION);
        this.queueName = queueName;
        this.bind = bind;
        this.force = force;
    }

    public String getQueueName() {
        return queueName;
    }

    public boolean bind() {
        return bind;
    }

    public boolean force() {
        return force;
    }

    /**
     * Operation requests carry no single payload, so this always throws a RuntimeException; such
     * an event cannot be returned as a nested object through HandlerBase.readObject.
     */
    public Object getObject() {
        throw new RuntimeException("Not applicable for this class");
    }

    /**
     * The force flag is not included in the text.
     */
    public String toString() {
        return "EventOpBindUnbind:" + getTicket() + " QueueName = " + queueName
                + ", bind = " + bind;
    }
}

/*
 * Base for every event in this package: each subclass fixes its event code and version in the RDP
 * parent and exposes one payload.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPAbstractEvent;

public abstract class EventBase extends RDPAbstractEvent {

    private String connectionSessionID;

    public EventBase(int code, int version) {
        super(code, version);
    }

    /**
     * HandlerBase.readObject and HandlerGenericResponse.unpackPacket return this value as the
     * decoded payload of a nested event.
     */
    public abstract Object getObject();

    public void setConnectionSessionID( String connectionSessionID ) {
        this.connectionSessionID = connectionSessionID;
    }

    public String getConnectionSessionID() {
        return connectionSessionID;
    }
}

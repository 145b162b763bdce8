/*
 * Wraps a client listener so that each message or status event gets this adapter's gateway URI
 * stamped on its ticket and is then forwarded to the wrapped listener. The persistence ID comes
 * from a process-wide counter added to the clock, written in hex. The constructor marks the
 * Observable as changed, and receive statistics are ignored.
 */
package calsavan.sms.clients.rmi;

import calsavan.sms.gateway.SMListener;
import calsavan.util.persist.PersistenceObject;

import java.io.Serializable;
import java.util.Observable;

/**
 * Wraps a client-side SMListener, stamping the gateway URI on each event's
 * ticket before passing the event on.
 */
class RemoteListenerAdapter extends Observable 
implements SMListener, Serializable, PersistenceObject
{
    private static int seq = 0;
    /**
     * Synchronized so that concurrent constructors each get a distinct counter step; for example,
     * 1000 ms plus a counter of 2 gives 1002.
     */
    private static synchronized long nextSeq() {
       return System.currentTimeMillis() + seq++;
    }
    
    SMListener listener;
    
    private String id;
    private String gatewayURI;

    protected RemoteListenerAdapter(SMListener l, String gatewayURI) {
        listener = l;
        // Radix 16, so 1002 becomes "3ea".
        this.id = Long.toString(  nextSeq(), 16 );
        this.gatewayURI = gatewayURI;
        // Without this, a later notifyObservers call on this Observable would notify no one.
        setChanged();
    }

    public void messageEvent(calsavan.sms.gateway.MessageEvent event)
        throws java.rmi.RemoteException, calsavan.sms.gateway.EventDeliveryException,
               calsavan.sms.gateway.FatalEventDeliveryException {
        // The stamp is applied before forwarding, so the wrapped listener already sees the gateway
        // URI on the ticket.
        event.getTicket().setGatewayURI(gatewayURI);
        listener.messageEvent(event);
    }

    public SMListener getListener() {
        return listener;
    }

    public String getPersistenceID() {
        return id;
    }

    public void statusEvent(calsavan.sms.gateway.StatusEvent event)
        throws java.rmi.RemoteException, calsavan.sms.gateway.EventDeliveryException,
        calsavan.sms.gateway.FatalEventDeliveryException {
        event.getTicket().setGatewayURI(gatewayURI);        
        listener.statusEvent(event);
    }

    public void updateReceiveStats(calsavan.sms.gateway.Message message) {
    }
}

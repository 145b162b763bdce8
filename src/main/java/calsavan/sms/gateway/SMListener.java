package calsavan.sms.gateway;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Receives the gateway's events: inbound messages on a bound queue, and the status of submitted
 * messages.
 */
public interface SMListener extends Remote
{
    void messageEvent(MessageEvent event)
        throws RemoteException, EventDeliveryException, FatalEventDeliveryException;

    void statusEvent(StatusEvent event)
        throws RemoteException, EventDeliveryException, FatalEventDeliveryException;
}

package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPEvent;

/**
 * Receiver of events from a client.
 */
public interface EventReceiver {

	/**
	 * Informs the receiver that the supplied event has been
	 * received from the supplied client.
	 *
	 * @param fromClient The connection from the client who
	 * sent the event.
	 * @param event The received event.
	 */
	public void eventReceived(Connection fromClient, RDPEvent event);

}

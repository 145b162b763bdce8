package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPTicket;
import calsavan.rdp.RDPTicketCollector;
import calsavan.sms.clients.proxylistener.events.EventBase;
import calsavan.sms.clients.proxylistener.events.EventGenericResponse;
import calsavan.util.ThreadedTimedHashtable;

/*
 *	Handles the flow of events to ensure that
 *	generic responses to opXxxxMessage events
 *	are delivered to the correct connection
 *
 */
public class EventFlowHandler implements RDPTicketCollector {

	private int responseWait;

	private ThreadedTimedHashtable ticketsForEvents;
	private ThreadedTimedHashtable responseEvents;


	public EventFlowHandler(int responseWait) {
		this.responseWait = responseWait;
		this.ticketsForEvents = new ThreadedTimedHashtable(60,responseWait*2);
		this.responseEvents = new ThreadedTimedHashtable(60,responseWait*2);
	}

	public EventGenericResponse waitForResponse(RDPEvent req) {
		long now = System.currentTimeMillis();
		while (true) {
			if ((System.currentTimeMillis() - now) >= (responseWait*1000)) {
				break;
			} 
			
			// Checked under the lock that the response's put and notify take, so a response
			// cannot arrive between the check and the wait unnoticed.
			synchronized (responseEvents) {
				if (responseEvents.containsKey(req)) {
					break;
				}
				try { responseEvents.wait(responseWait*1000); } 
				catch (InterruptedException ie) {}
			}
		}

		return (EventGenericResponse)responseEvents.remove(req);
	}

	public void newTicket(RDPTicket ticket, RDPEvent event) {
		ticketsForEvents.put(new StringBuffer().append(ticket.getID())
							.append(((EventBase)event).getConnectionSessionID())
							.toString(),event);
	}

	public void handleGenericResponse(EventGenericResponse event) throws Exception {
		Long ticketID = new Long(event.getOriginalEventTicketID());

		RDPEvent originalEvent = (RDPEvent)(ticketsForEvents.remove(new StringBuffer().append(ticketID)
										.append(event.getConnectionSessionID())
										.toString()));
		
		if (originalEvent == null)
			throw new Exception("Did not find original event for response: "+event);

		responseEvents.put(originalEvent,event);
		synchronized (responseEvents) {
			responseEvents.notifyAll();
		}
	}

}

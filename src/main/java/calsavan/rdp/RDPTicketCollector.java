package calsavan.rdp;

/**
 * Told of each ticket a connection gives an event, before the event goes out.
 */
public interface RDPTicketCollector {

    void newTicket(RDPTicket ticket, RDPEvent event);
}

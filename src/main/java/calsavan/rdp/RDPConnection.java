package calsavan.rdp;

/**
 * An authenticated connection that carries events both ways.
 */
public interface RDPConnection {

    /**
     * The account name the client authenticated as.
     */
    String getAuthenticatedName();

    /**
     * Gives the event the next ticket, tells the collector, and writes the event.
     *
     * @throws RDPOutboundBufferFullException if the window of unacknowledged events is full
     */
    void writeEvent(RDPTicketCollector collector, RDPEvent event)
            throws RDPConnectionClosedException, RDPOutboundBufferFullException;

    /**
     * Blocks until the next event arrives.
     */
    RDPEvent readEvent() throws RDPConnectionClosedException;

    void close();
}

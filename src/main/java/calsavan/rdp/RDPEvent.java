package calsavan.rdp;

/**
 * An event carried over an RDP connection. Its code and version select the packet handler that
 * packs it; its ticket is given by the connection that writes it.
 */
public interface RDPEvent {

    int getEventCode();

    int getEventVersion();

    RDPTicket getTicket();

    void setTicket(RDPTicket ticket);
}

/*
 * Each event carries a code and version fixed at construction and a ticket that starts null.
 * RDPConnectionImpl.writeEvent sets the ticket when sending, and RDPPacketHandlerImpl.unpackField
 * sets it when receiving.
 */
package calsavan.rdp;

/**
 * Base of the events: holds the code, the version and the ticket.
 */
public abstract class RDPAbstractEvent implements RDPEvent {

    private int eventCode;
    private int eventVersion;
    /**
     * While this is null, RDPPacketHandlerImpl.packPacket writes no ticket field for the event.
     */
    private RDPTicket ticket;

    public RDPAbstractEvent(int eventCode, int eventVersion) {
        this.eventCode = eventCode;
        this.eventVersion = eventVersion;
    }

    public int getEventCode() {
        return eventCode;
    }

    public int getEventVersion() {
        return eventVersion;
    }

    public RDPTicket getTicket() {
        return ticket;
    }

    public void setTicket(RDPTicket ticket) {
        this.ticket = ticket;
    }
}

package calsavan.rdp;

/**
 * The packet handlers of one end of a connection.
 */
public interface RDPPacketHandlerManager {

    RDPHandlerRegistration[] getHandlers();

    /**
     * Whether this end can talk to a peer with these handlers.
     */
    boolean validatePeersHandlers(RDPHandlerRegistration[] peerHandlers);

    RDPPacketHandler getPacketHandler(int packetID, int version) throws RDPNoHandlerForEventException;
}

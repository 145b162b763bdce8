package calsavan.rdp;

/**
 * Takes each new authenticated connection that a server accepts.
 */
public interface RDPConnectionHandler {

    void newConnection(RDPConnection connection);
}

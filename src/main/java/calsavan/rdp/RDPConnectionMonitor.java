package calsavan.rdp;

/**
 * Told of changes in the state of connections, such as their close.
 */
public interface RDPConnectionMonitor {

    void connectionEvent(RDPConnectionEvent event);
}

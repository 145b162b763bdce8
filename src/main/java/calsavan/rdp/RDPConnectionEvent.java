/*
 * Pairs a state-change code with the connection it concerns. RDPConnectionImpl.close builds one
 * with CLOSED and gives it to the monitor, once per connection.
 */
package calsavan.rdp;

/**
 * A change in a connection's state, given to the connection monitor.
 */
public class RDPConnectionEvent {

    public static final int CLOSED = 100;

    private int eventCode;
    private RDPConnection connection;

    public RDPConnectionEvent(int eventCode, RDPConnection connection) {
        this.eventCode = eventCode;
        this.connection = connection;
    }

    public int getEventCode() {
        return eventCode;
    }

    public RDPConnection getConnection() {
        return connection;
    }

    /**
     * Relies on the connection's own toString, which for RDPConnectionImpl shows the authenticated
     * name and the remote address.
     */
    public String toString() {
        return "RDPConnectionEvent[" + eventCode + ", " + connection + "]";
    }
}

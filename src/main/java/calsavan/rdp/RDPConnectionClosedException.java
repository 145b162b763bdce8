package calsavan.rdp;

/**
 * Raised when a connection is closed, by either end or by an I/O error.
 */
public class RDPConnectionClosedException extends Exception {

    public RDPConnectionClosedException(String msg) {
        super(msg);
    }
}

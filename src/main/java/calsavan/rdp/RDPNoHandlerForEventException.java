package calsavan.rdp;

/**
 * Raised when no packet handler is registered for a packet id and version.
 */
public class RDPNoHandlerForEventException extends Exception {

    public RDPNoHandlerForEventException(String msg) {
        super(msg);
    }
}

package calsavan.rdp;

/**
 * Raised when a connection already has its window of events unacknowledged.
 */
public class RDPOutboundBufferFullException extends Exception {

    public RDPOutboundBufferFullException(String msg) {
        super(msg);
    }
}

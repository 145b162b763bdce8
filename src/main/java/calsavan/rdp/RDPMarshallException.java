package calsavan.rdp;

/**
 * Raised when an event cannot be packed or unpacked.
 */
public class RDPMarshallException extends Exception {

    public RDPMarshallException(String msg) {
        super(msg);
    }
}

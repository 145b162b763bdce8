package calsavan.rdp;

/**
 * Raised when a connecting client fails to authenticate.
 */
public class RDPAuthenticationException extends Exception {

    public RDPAuthenticationException(String msg) {
        super(msg);
    }
}

package calsavan.rdp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Authenticates a connecting client over its streams.
 */
public interface RDPServerSideAuthenticator {

    /**
     * @return the account name the client authenticated as
     */
    String authenticate(InputStream is, OutputStream os) throws RDPAuthenticationException, IOException;
}

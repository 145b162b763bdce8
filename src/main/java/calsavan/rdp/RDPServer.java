package calsavan.rdp;

import java.io.IOException;

/**
 * Accepts connections and hands each authenticated one on.
 */
public interface RDPServer {

    void startListening() throws IOException;

    void stopListening();
}

package calsavan.rdp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Makes the server socket, and authenticates each socket it accepts.
 */
public abstract class RDPServerSocketFactory {

    protected RDPServerSideAuthenticator authenticator;
    protected int port;
    protected RDPLog log;
    private int socketTimeout;

    protected RDPServerSocketFactory(RDPServerSideAuthenticator authenticator, int port, RDPLog log) {
        this.authenticator = authenticator;
        this.port = port;
        this.log = log;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public abstract ServerSocket createServerSocket() throws IOException;

    /**
     * Sets the socket timeout and runs the authenticator on the socket's streams.
     *
     * @return the authenticated name, or null if the authentication was refused or broke off, in
     * which case the socket is closed
     */
    public String authenticate(Socket socket) {
        try {
            socket.setSoTimeout(socketTimeout);
            return authenticator.authenticate(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {
            log.info("Authentication of " + socket.getRemoteSocketAddress() + " failed", e);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }
}

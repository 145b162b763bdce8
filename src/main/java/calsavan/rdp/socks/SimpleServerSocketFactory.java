/*
 * Opens a plain listening TCP socket on the port, with a backlog and local address fixed at
 * construction. The shorter constructors pass a backlog of 0 and a null address.
 */
package calsavan.rdp.socks;

import calsavan.rdp.RDPLog;
import calsavan.rdp.RDPServerSideAuthenticator;
import calsavan.rdp.RDPServerSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Plain TCP server sockets. A backlog below 1 means the system's default, and no local address
 * means every local address.
 */
public class SimpleServerSocketFactory extends RDPServerSocketFactory {

    private int backlog;
    private String localAddress;

    public SimpleServerSocketFactory(RDPServerSideAuthenticator authenticator, int port, RDPLog log) {
        this(authenticator, port, log, 0);
    }

    public SimpleServerSocketFactory(RDPServerSideAuthenticator authenticator, int port, RDPLog log, int backlog) {
        this(authenticator, port, log, backlog, null);
    }

    public SimpleServerSocketFactory(RDPServerSideAuthenticator authenticator, int port, RDPLog log, int backlog, String localAddress) {
        super(authenticator, port, log);
        this.backlog = backlog;
        this.localAddress = localAddress;
    }

    public ServerSocket createServerSocket() throws IOException {
        // InetAddress.getByName accepts a host name or a literal address. It throws
        // UnknownHostException, which is an IOException, when it cannot resolve the name. A null
        // address binds the socket to every local interface.
        return new ServerSocket(port, backlog, localAddress == null ? null : InetAddress.getByName(localAddress));
    }
}

/*
 * Test-side client for the proxy listener. login runs the challenge-response handshake over plain
 * data streams, and connect then wraps the same socket in an RDPConnectionImpl, so the handshake
 * bytes are consumed before the connection reads its first packet.
 */
package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPConnectionMonitor;
import calsavan.rdp.impl.RDPConnectionImpl;
import calsavan.util.log.LogChannel;
import calsavan.util.security.MD5;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The client end of a proxy connection, as the tests play it: the login that
 * ServerSideAuthenticator asks for, then an RDPConnectionImpl with the project's handlers.
 */
public class ProxyClient {

    /**
     * One channel serves both the packet handler manager and the connection's log wrapper, and the
     * static block below raises it to FATAL so test runs stay quiet.
     */
    public static final LogChannel LOG = new LogChannel("test");

    static {
        LOG.setLogLevel(LogChannel.FATAL);
    }

    /**
     * Binding port 0 lets the system pick a free port, and the socket is closed on return, so a
     * listener can then bind that number.
     */
    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Plays the client's side of the login and returns the server's last code (170 when granted).
     */
    public static int login(Socket socket, String account, String password) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        if (in.readInt() != ServerSideAuthenticator.AUTH_INIT_MD5) {
            throw new IOException("no INIT_MD5");
        }
        writeString(out, ServerSideAuthenticator.AUTH_SENDING_ACCOUNT, account);
        int code = in.readInt();
        if (code != ServerSideAuthenticator.AUTH_SENDING_CHALLENGE) {
            return code;
        }
        // The length arrives in bytes at two per char, hence the halving: 32 bytes give a 16-char
        // challenge.
        char[] challenge = new char[in.readInt() / 2];
        for (int i = 0; i < challenge.length; i++) {
            challenge[i] = in.readChar();
        }
        // The digest covers challenge, password and shared secret in that order, and is sent as
        // hex.
        MD5 md5 = new MD5();
        md5.update(new String(challenge));
        md5.update(password);
        md5.update(ServerSideAuthenticator.sharedSecret);
        writeString(out, ServerSideAuthenticator.AUTH_SENDING_PASSWORD, md5.asHex());
        return in.readInt();
    }

    /**
     * Frames a string as code, then byte length (writeChars writes two bytes per char), then the
     * chars. The flush matters because the server is blocked reading the frame.
     */
    private static void writeString(DataOutputStream out, int code, String s) throws IOException {
        out.writeInt(code);
        out.writeInt(s.length() * 2);
        out.writeChars(s);
        out.flush();
    }

    public static RDPConnectionImpl connect(Socket socket, String account, String password, RDPConnectionMonitor monitor,
                                            int windowSize, int ackSize, int ackDelay, int pingFreq) throws IOException {
        int code = login(socket, account, password);
        // Any code other than a grant, such as a wrong password or an inactive account, becomes an
        // IOException carrying that code.
        if (code != ServerSideAuthenticator.AUTH_ACCESS_GRANTED) {
            throw new IOException("login refused: " + code);
        }
        return new RDPConnectionImpl(socket, account, new PacketHandlerManager(LOG), monitor, new LogWrapper(LOG),
                                     windowSize, ackSize, ackDelay, pingFreq);
    }

    public static RDPConnectionImpl connect(int port, String account, String password) throws IOException {
        return connect(new Socket("localhost", port), account, password, null, 100, 1, 100, 120000);
    }
}

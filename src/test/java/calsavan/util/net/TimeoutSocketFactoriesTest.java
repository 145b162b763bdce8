/*
 * Checks that the client and server socket factories apply the socketTimeout setting, in
 * milliseconds, as SO_TIMEOUT on both ends of a loopback connection, and that closing the server
 * factory closes the server sockets it made.
 */
package calsavan.util.net;

import static org.junit.Assert.*;

import calsavan.util.ParsingProperties;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class TimeoutSocketFactoriesTest
{
    @Test
    public void clientAndAcceptedSocketsGetTheConfiguredTimeout() throws Exception
    {
        ParsingProperties p = new ParsingProperties();
        p.setProperty("socketTimeout", "1234");
        TimeoutServerSocketFactory servers = new TimeoutServerSocketFactory(p);
        // Port 0 lets the system pick a free port.
        ServerSocket server = servers.createServerSocket(0);
        try (Socket client = new TimeoutClientSocketFactory(p).createSocket("127.0.0.1", server.getLocalPort());
             Socket accepted = server.accept()) {
            assertEquals(1234, client.getSoTimeout());
            assertEquals(1234, accepted.getSoTimeout());
        } finally {
            servers.close();
        }
        // Only the factory was closed, so this shows it closes the server sockets it created.
        assertTrue(server.isClosed());
    }
}

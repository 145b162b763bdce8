package calsavan.util.net;

import calsavan.util.ParsingProperties;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Implements a RMIServerSocketFactory
 * and sets timeout for accepted sockets.
 */
public class TimeoutServerSocketFactory
  implements RMIServerSocketFactory, Serializable {
  protected ParsingProperties properties;
  protected ServerSocket server;

  public TimeoutServerSocketFactory(ParsingProperties properties) {
    this.properties = properties;
  }

  /**
   * creates a server socket
   */
  public ServerSocket createServerSocket(int port) throws IOException {
    // The reference is kept for close(). Each call replaces it, so only the most recently created
    // server socket is closed.
    return server = new TimeoutServerSocket(this, port);
  }

  public void close() throws IOException {
    server.close();
  }

  /**
   * Uses the reference to the factory
   * purpose: to access properties.getInteger("socketTimeout")
   */
  static class TimeoutServerSocket extends ServerSocket {
    private final TimeoutServerSocketFactory factory;

    public TimeoutServerSocket(TimeoutServerSocketFactory factory, int port) throws IOException {
      super(port);
      this.factory = factory;
    }

    /**
     * Overriden to set timeout
     */
    public Socket accept() throws IOException {
      Socket socket = super.accept();
      // The value is read from the factory's properties on every accept. The timeout is in
      // milliseconds, with a default of six minutes.
      socket.setSoTimeout(factory.properties.getInteger("socketTimeout", 6 * 60 * 1000));
      return socket;
    }
  }
}

/*
 * Creates RMI client sockets that connect to the given host and port and apply a read timeout
 * taken from the shared properties.
 */
package calsavan.util.net;

import calsavan.util.ParsingProperties;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * Implements a RMIClientSocketFactory with a socket timeout.
 */
public class TimeoutClientSocketFactory
  implements RMIClientSocketFactory, Serializable {
  protected ParsingProperties properties;

  public TimeoutClientSocketFactory(ParsingProperties properties) {
    this.properties = properties;
  }

  /**
   * creates a socket
   */
  public Socket createSocket(String host, int port) throws IOException {
    Socket socket = new Socket(host, port);
    // The default 6 * 60 * 1000 is 360000 ms, six minutes, and a blocking read longer than that
    // throws SocketTimeoutException.
    socket.setSoTimeout(properties.getInteger("socketTimeout", 6 * 60 * 1000));
    return socket;
  }
}

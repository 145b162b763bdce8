/*
 * Runs the server side. startListening opens the factory's server socket and starts an accept
 * thread. Each accepted socket gets a thread of its own, which authenticates it through the
 * factory, builds an RDPConnectionImpl with the shared window, ack and ping settings, and passes
 * it to the handler. stopListening closes the server socket, which ends the accept loop, and then
 * waits for that thread.
 */
package calsavan.rdp.impl;

import calsavan.rdp.RDPConnectionHandler;
import calsavan.rdp.RDPConnectionMonitor;
import calsavan.rdp.RDPLog;
import calsavan.rdp.RDPPacketHandlerManager;
import calsavan.rdp.RDPServer;
import calsavan.rdp.RDPServerSocketFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts sockets on its own thread. Each one is authenticated and becomes a connection on a
 * thread of its own, and is then handed to the connection handler.
 */
public class RDPServerImpl implements RDPServer {

    private RDPLog log;
    private RDPConnectionHandler handler;
    private RDPPacketHandlerManager phm;
    private RDPServerSocketFactory sockFactory;
    private RDPConnectionMonitor monitor;
    private int windowSize;
    private int ackSize;
    private int ackDelay;
    private int pingFreq;
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public RDPServerImpl(RDPLog log, RDPConnectionHandler handler, RDPPacketHandlerManager phm, RDPServerSocketFactory sockFactory,
                         RDPConnectionMonitor monitor, int windowSize, int ackSize, int ackDelay, int pingFreq) {
        this.log = log;
        this.handler = handler;
        this.phm = phm;
        this.sockFactory = sockFactory;
        this.monitor = monitor;
        this.windowSize = windowSize;
        this.ackSize = ackSize;
        this.ackDelay = ackDelay;
        this.pingFreq = pingFreq;
    }

    public void startListening() throws IOException {
        serverSocket = sockFactory.createServerSocket();
        log.info("Listening on " + serverSocket.getLocalSocketAddress());
        acceptThread = new Thread(this::acceptConnections, "RDP accept");
        acceptThread.start();
    }

    /**
     * Closes the server socket, if listening ever started, and waits for the accept thread to let
     * go of it: the JDK closes a socket that a thread waits on only when that thread wakes.
     */
    public void stopListening() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
            acceptThread.join();
        } catch (IOException e) {
            log.error("Error closing the server socket", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can see that the wait was cut short.
            Thread.currentThread().interrupt();
        }
    }

    private void acceptConnections() {
        // A local copy keeps this loop on the socket it started with, even if a later
        // startListening reassigns serverSocket.
        ServerSocket listening = serverSocket;
        while (!listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                // Authentication and the handler exchange both block on the socket, so they run
                // off the accept thread; otherwise one slow client would hold up every later
                // accept.
                new Thread(() -> open(socket), "RDP open").start();
            } catch (IOException e) {
                // A close from stopListening makes accept throw; this check keeps that expected
                // exception out of the error log, and the loop condition then ends the loop.
                if (!listening.isClosed()) {
                    log.error("Error accepting a connection", e);
                }
            }
        }
        log.info("Stopped listening on " + listening.getLocalSocketAddress());
    }

    private void open(Socket socket) {
        String name = sockFactory.authenticate(socket);
        // Null means the authentication failed; the factory has already logged it and closed the
        // socket.
        if (name == null) {
            return;
        }
        try {
            // The constructor exchanges handler registrations and throws IOException if the peer's
            // are refused or the exchange breaks. The handler therefore gets only connections
            // whose reader and keeper threads are running.
            handler.newConnection(new RDPConnectionImpl(socket, name, phm, monitor, log, windowSize, ackSize, ackDelay, pingFreq));
        } catch (IOException e) {
            log.error("Opening the connection of " + name + " failed", e);
            // If the peer's handlers were refused, the socket is already closed, and closing it
            // again does nothing.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}

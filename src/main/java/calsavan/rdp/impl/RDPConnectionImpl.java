package calsavan.rdp.impl;

import calsavan.rdp.RDPConnection;
import calsavan.rdp.RDPConnectionClosedException;
import calsavan.rdp.RDPConnectionEvent;
import calsavan.rdp.RDPConnectionMonitor;
import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPHandlerRegistration;
import calsavan.rdp.RDPLog;
import calsavan.rdp.RDPOutboundBufferFullException;
import calsavan.rdp.RDPPacketHandlerManager;
import calsavan.rdp.RDPTicket;
import calsavan.rdp.RDPTicketCollector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * One end of a connection, built from a connected and authenticated socket; the server and a
 * client use it alike.
 * <p>
 * On connecting, each end writes its handler registrations (a count, then packet id and version
 * of each) and checks the peer's. Then every frame is a packet id, a version, a length and that
 * many bytes. Negative ids are control frames: an ACK carries how many events it acknowledges,
 * a PING nothing. At most windowSize events may be written and not yet acknowledged; the reader
 * acknowledges after ackSize events or ackDelay ms, and each end pings when it has written
 * nothing for pingFreq ms.
 */
public class RDPConnectionImpl implements RDPConnection {

    public static final int PACKET_ACK = -1;
    public static final int PACKET_PING = -2;

    private Socket socket;
    private String authenticatedName;
    private RDPPacketHandlerManager phm;
    private RDPConnectionMonitor monitor;
    private RDPLog log;
    private int windowSize;
    private int ackSize;
    private int ackDelay;
    private int pingFreq;

    private DataInputStream in;
    private DataOutputStream out;
    private LinkedList inbound = new LinkedList();
    private long nextTicketID = 1;
    /** Events written and not yet acknowledged by the peer. */
    private int unacknowledged;
    /** Events taken by this end and not yet acknowledged to the peer. */
    private int toAcknowledge;
    private volatile long lastWrite;
    private volatile boolean closed;

    public RDPConnectionImpl(Socket socket, String authenticatedName, RDPPacketHandlerManager phm, RDPConnectionMonitor monitor, RDPLog log,
                             int windowSize, int ackSize, int ackDelay, int pingFreq) throws IOException {
        this.socket = socket;
        this.authenticatedName = authenticatedName;
        this.phm = phm;
        this.monitor = monitor;
        this.log = log;
        this.windowSize = windowSize;
        this.ackSize = ackSize;
        this.ackDelay = ackDelay;
        this.pingFreq = pingFreq;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        exchangeHandlers();
        start(this::readFrames, "reader");
        start(this::keepAlive, "keeper");
    }

    private void exchangeHandlers() throws IOException {
        RDPHandlerRegistration[] own = phm.getHandlers();
        out.writeInt(own.length);
        for (int i = 0; i < own.length; i++) {
            out.writeInt(own[i].getPacketID());
            out.writeInt(own[i].getPacketVersion());
        }
        out.flush();
        lastWrite = System.currentTimeMillis();
        RDPHandlerRegistration[] peers = new RDPHandlerRegistration[in.readInt()];
        for (int i = 0; i < peers.length; i++) {
            peers[i] = new RDPHandlerRegistration(in.readInt(), in.readInt());
        }
        if (!phm.validatePeersHandlers(peers)) {
            socket.close();
            throw new IOException("Handlers of " + authenticatedName + " refused");
        }
    }

    private void start(Runnable task, String role) {
        Thread thread = new Thread(task, "RDP " + role + " " + authenticatedName);
        thread.setDaemon(true);
        thread.start();
    }

    public String getAuthenticatedName() {
        return authenticatedName;
    }

    public void writeEvent(RDPTicketCollector collector, RDPEvent event) throws RDPConnectionClosedException, RDPOutboundBufferFullException {
        synchronized (out) {
            synchronized (this) {
                if (closed) {
                    throw new RDPConnectionClosedException("Connection " + this + " is closed");
                }
                if (unacknowledged >= windowSize) {
                    throw new RDPOutboundBufferFullException(unacknowledged + " events not yet acknowledged on " + this);
                }
            }
            RDPTicket ticket = new RDPTicket(nextTicketID++);
            event.setTicket(ticket);
            if (collector != null) {
                collector.newTicket(ticket, event);
            }
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            try {
                phm.getPacketHandler(event.getEventCode(), event.getEventVersion()).packPacket(event, new DataOutputStream(packet));
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot pack " + event, e);
            }
            synchronized (this) {
                unacknowledged++;
            }
            writeFrame(event.getEventCode(), event.getEventVersion(), packet.toByteArray());
        }
    }

    private void writeFrame(int packetID, int version, byte[] packet) throws RDPConnectionClosedException {
        try {
            synchronized (out) {
                out.writeInt(packetID);
                out.writeInt(version);
                out.writeInt(packet.length);
                out.write(packet);
                out.flush();
                lastWrite = System.currentTimeMillis();
            }
        } catch (IOException e) {
            close();
            throw new RDPConnectionClosedException("Writing to " + this + " failed: " + e);
        }
    }

    /**
     * Takes the next event, waiting for one; events that arrived before a close are still given.
     */
    public RDPEvent readEvent() throws RDPConnectionClosedException {
        RDPEvent event;
        synchronized (inbound) {
            while (inbound.isEmpty()) {
                if (closed) {
                    throw new RDPConnectionClosedException("Connection " + this + " is closed");
                }
                try {
                    inbound.wait();
                } catch (InterruptedException ignored) {
                }
            }
            event = (RDPEvent) inbound.removeFirst();
        }
        acknowledge(1, ackSize);
        return event;
    }

    /**
     * Adds to the count to acknowledge, and sends an ACK once it reaches the threshold.
     */
    private void acknowledge(int events, int threshold) {
        int count;
        synchronized (this) {
            toAcknowledge += events;
            if (toAcknowledge < threshold) {
                return;
            }
            count = toAcknowledge;
            toAcknowledge = 0;
        }
        try {
            writeFrame(PACKET_ACK, 1, ByteBuffer.allocate(4).putInt(count).array());
        } catch (RDPConnectionClosedException ignored) {
        }
    }

    private void readFrames() {
        try {
            while (true) {
                int packetID = in.readInt();
                int version = in.readInt();
                byte[] packet = new byte[in.readInt()];
                in.readFully(packet);
                if (packetID == PACKET_ACK) {
                    synchronized (this) {
                        unacknowledged -= ByteBuffer.wrap(packet).getInt();
                    }
                } else if (packetID >= 0) {
                    received(packetID, version, packet);
                }
            }
        } catch (IOException e) {
            if (!closed) {
                log.info("Reading from " + this + " ended: " + e);
            }
        }
        close();
    }

    private void received(int packetID, int version, byte[] packet) {
        try {
            RDPEvent event = phm.getPacketHandler(packetID, version).unpackPacket(new DataInputStream(new ByteArrayInputStream(packet)));
            synchronized (inbound) {
                inbound.addLast(event);
                inbound.notifyAll();
            }
        } catch (Exception e) {
            // The sender counts the frame against its window, so a skipped one is acknowledged too.
            log.error("Skipped packet " + packetID + " version " + version + " from " + this, e);
            acknowledge(1, ackSize);
        }
    }

    private void keepAlive() {
        while (!closed) {
            try {
                Thread.sleep(Math.min(ackDelay, pingFreq));
            } catch (InterruptedException ignored) {
            }
            acknowledge(0, 1);
            if (!closed && System.currentTimeMillis() - lastWrite >= pingFreq) {
                try {
                    writeFrame(PACKET_PING, 1, new byte[0]);
                } catch (RDPConnectionClosedException ignored) {
                }
            }
        }
    }

    /**
     * Closes the socket; the monitor hears of the first close only.
     */
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        synchronized (inbound) {
            inbound.notifyAll();
        }
        log.info("Connection " + this + " closed");
        if (monitor != null) {
            monitor.connectionEvent(new RDPConnectionEvent(RDPConnectionEvent.CLOSED, this));
        }
    }

    public String toString() {
        return "RDPConnection[" + authenticatedName + "@" + socket.getRemoteSocketAddress() + "]";
    }
}

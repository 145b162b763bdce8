/*
 * Runs proxy-listener events across a live loopback pair. startServer opens an RDPServerImpl whose
 * socket factory checks logins against an in-memory account table, with the test itself as
 * connection handler and monitor. Each accepted server-side connection lands in opened and each
 * connection event in closedEvents, while ProxyClient opens the client side. Each test starts its
 * own server on a free port and takes the server end through serverSide; stopServer stops the
 * server afterwards. The tests cover login codes, round trips of each event type, marshalling
 * limits, reply matching, the outbound window, pings and timeouts, closing, and skipping
 * unreadable frames.
 */
package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPConnection;
import calsavan.rdp.RDPConnectionClosedException;
import calsavan.rdp.RDPConnectionEvent;
import calsavan.rdp.RDPConnectionHandler;
import calsavan.rdp.RDPConnectionMonitor;
import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPMarshallException;
import calsavan.rdp.RDPOutboundBufferFullException;
import calsavan.rdp.impl.RDPConnectionImpl;
import calsavan.rdp.impl.RDPServerImpl;
import calsavan.rdp.socks.SimpleServerSocketFactory;
import calsavan.sms.clients.proxylistener.events.EventBase;
import calsavan.sms.clients.proxylistener.events.EventGenericResponse;
import calsavan.sms.clients.proxylistener.events.EventMessageEvent;
import calsavan.sms.clients.proxylistener.events.EventOpBindUnbind;
import calsavan.sms.clients.proxylistener.events.EventOpCancelMessage;
import calsavan.sms.clients.proxylistener.events.EventOpReplaceMessage;
import calsavan.sms.clients.proxylistener.events.EventOpSubmitMessage;
import calsavan.sms.clients.proxylistener.events.EventStatusEvent;
import calsavan.sms.clients.proxylistener.events.EventVoid;
import calsavan.sms.clients.proxylistener.events.HandlerOpBindUnbind;
import calsavan.sms.clients.proxylistener.events.HandlerOpSubmitMessage;
import calsavan.sms.gateway.BindException;
import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.MessageEvent;
import calsavan.sms.gateway.QueueTicket;
import calsavan.sms.gateway.SMSCTicket;
import calsavan.sms.gateway.StatusEvent;
import calsavan.sms.gateway.server.AuthRequestListener;
import calsavan.sms.gateway.server.acct.Account;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The proxy listener's events over the event protocol, between a real RDPServerImpl with the
 * ServerSideAuthenticator and a client over a loopback socket.
 */
public class EventProtocolTest implements RDPConnectionHandler, RDPConnectionMonitor {

    /**
     * Server threads fill this through newConnection and the test drains it with a timeout, so a
     * blocking queue lets a test wait for the server end.
     */
    private final LinkedBlockingQueue opened = new LinkedBlockingQueue();
    /**
     * The monitor callback appends from another thread while tests read the size, hence a list
     * safe for concurrent reads.
     */
    private final List closedEvents = new CopyOnWriteArrayList();
    private RDPServerImpl server;
    private int port;

    private static AuthRequestListener accounts() {
        Map accounts = new HashMap();
        accounts.put("alice", new Account("secret", true, "B-1"));
        accounts.put("bob", new Account("secret", false, "B-2"));
        // A dynamic proxy answers every AuthRequestListener call with the Account stored under the
        // call's first argument, so an unknown name such as carol yields null. The login test
        // relies on alice's account being active and bob's not.
        return (AuthRequestListener) Proxy.newProxyInstance(EventProtocolTest.class.getClassLoader(),
                new Class[]{AuthRequestListener.class}, (proxy, method, args) -> accounts.get(args[0]));
    }

    public void newConnection(RDPConnection connection) {
        opened.add(connection);
    }

    public void connectionEvent(RDPConnectionEvent event) {
        closedEvents.add(event);
    }

    private void startServer(int windowSize, int socketTimeout, int pingFreq) throws Exception {
        port = ProxyClient.freePort();
        LogWrapper log = new LogWrapper(ProxyClient.LOG);
        SimpleServerSocketFactory factory = new SimpleServerSocketFactory(new ServerSideAuthenticator(log, accounts()), port, log);
        factory.setSocketTimeout(socketTimeout);
        // The test is passed as both handler and monitor; windowSize is the outbound window the
        // full-window test fills, and pingFreq is the interval the ping test shortens.
        server = new RDPServerImpl(log, this, new PacketHandlerManager(ProxyClient.LOG), factory, this, windowSize, 1, 50, pingFreq);
        server.startListening();
    }

    private RDPConnection serverSide() throws InterruptedException {
        // Waits up to 5 s for the next accepted connection; failing here means login or setup
        // never completed.
        RDPConnection connection = (RDPConnection) opened.poll(5, TimeUnit.SECONDS);
        assertNotNull("no connection opened", connection);
        return connection;
    }

    @After
    public void stopServer() {
        // The marshalling test starts no server, so server can be null here.
        if (server != null) {
            server.stopListening();
        }
    }

    @Test
    public void loginGrantsAnActiveAccountAndRefusesTheOthersEachWithItsCode() throws Exception {
        startServer(100, 5000, 120000);
        // Each refused login uses its own socket and gets its own code: unknown name, inactive
        // account, wrong password.
        assertEquals(ServerSideAuthenticator.AUTH_INVALID_ACCOUNT, ProxyClient.login(new Socket("localhost", port), "carol", "secret"));
        assertEquals(ServerSideAuthenticator.AUTH_INACTIVE_ACCOUNT, ProxyClient.login(new Socket("localhost", port), "bob", "secret"));
        Socket wrong = new Socket("localhost", port);
        assertEquals(ServerSideAuthenticator.AUTH_INVALID_PASSWORD, ProxyClient.login(wrong, "alice", "guess"));
        // Reading -1 shows the server closed the refused socket.
        assertEquals("a refused socket is closed", -1, wrong.getInputStream().read());
        // None of the refused logins may reach newConnection.
        assertNull(opened.poll(300, TimeUnit.MILLISECONDS));

        ProxyClient.connect(port, "alice", "secret");
        assertEquals("alice", serverSide().getAuthenticatedName());
    }

    private static Message message() throws Exception {
        // Built from bytes, so the DCS turns from 0 into 0x04; the body includes 0 and 0xff to
        // check that zero and high octets survive. The Integer key with a Date value sits beside a
        // string pair, so non-string keys and values are covered.
        Message msg = new Message(new byte[]{1, 2, 0, (byte) 0xff}, "447700900123");
        msg.setUDH(new byte[]{5, 0, 3, 9, 2, 1});
        msg.setSrcAddr("Shop");
        msg.setSrcAddrTON(5);
        msg.setScheduledDeliveryTime(new Date(1234567890000L));
        msg.setRegisteredDelivery(true);
        msg.setValidityPeriod(167);
        msg.setMeta("campaign", "spring");
        msg.setMeta(Integer.valueOf(7), new Date(99L));
        return msg;
    }

    private static void assertSameMessage(Message expected, Message actual) {
        assertEquals(expected.getDestAddr(), actual.getDestAddr());
        assertEquals(expected.getDCS(), actual.getDCS());
        // For the binary test message, this compares the stored octets directly.
        assertArrayEquals(expected.getBinaryMessageBody(), actual.getBinaryMessageBody());
        assertArrayEquals(expected.getUDH(), actual.getUDH());
        assertEquals(expected.getSrcAddr(), actual.getSrcAddr());
        assertEquals(expected.getSrcAddrTON(), actual.getSrcAddrTON());
        assertEquals(expected.getScheduledDeliveryTime(), actual.getScheduledDeliveryTime());
        assertEquals(expected.isRegisteredDelivery(), actual.isRegisteredDelivery());
        assertEquals(expected.getValidityPeriod(), actual.getValidityPeriod());
        // Equal key sets catch both a lost and an added meta entry.
        assertEquals(expected.getMetaKeys(), actual.getMetaKeys());
        assertEquals(expected.getMeta(Integer.valueOf(7)), actual.getMeta(Integer.valueOf(7)));
        assertEquals(expected.getMeta("campaign"), actual.getMeta("campaign"));
    }

    private static EventBase pass(RDPConnection from, RDPConnection to, EventBase event) throws Exception {
        // No flow handler is given, so no reply is awaited; readEvent blocks until the event
        // arrives, and its ticket ID must match the one the sender assigned.
        from.writeEvent(null, event);
        EventBase received = (EventBase) to.readEvent();
        assertEquals(event.getClass(), received.getClass());
        assertEquals(event.getTicket().getID(), received.getTicket().getID());
        return received;
    }

    @Test
    public void everyProxyEventArrivesWithEqualContent() throws Exception {
        startServer(100, 5000, 120000);
        RDPConnection client = ProxyClient.connect(port, "alice", "secret");
        RDPConnection server = serverSide();
        Message msg = message();
        // Non-default cancel and state values let the cancel round trip show that they are kept.
        QueueTicket queueTicket = new QueueTicket("Q-17", msg, "20261217120000");
        queueTicket.setCancelable(true);
        queueTicket.setState(3);
        // The SMSC ticket nests the queue ticket, and the replace check reads the nested ID back.
        SMSCTicket smscTicket = new SMSCTicket("SMSC-4", msg, "20261217120001", queueTicket);
        smscTicket.setAccountName("alice");

        // Client-to-server events come first: submit, cancel, replace, bind.
        EventOpSubmitMessage submit = (EventOpSubmitMessage) pass(client, server, new EventOpSubmitMessage(msg, true));
        assertSameMessage(msg, submit.getMessage());
        assertTrue(submit.wantEvents());

        EventOpCancelMessage cancel = (EventOpCancelMessage) pass(client, server, new EventOpCancelMessage(queueTicket, false));
        QueueTicket cancelled = (QueueTicket) cancel.getGatewayTicket();
        assertEquals("Q-17", cancelled.getID());
        assertTrue(cancelled.isCancelable());
        assertEquals(3, cancelled.getState());
        assertSameMessage(msg, cancelled.getMessage());

        Message ucs2 = new Message("Grüße, Привет", "4477");
        // DCS 0x08 selects UCS2, so getBinaryMessageBody encodes with UTF-16BE; under the default
        // DCS it would use ISO-8859-1, which cannot hold the Cyrillic letters.
        ucs2.setDCS(0x08);
        EventOpReplaceMessage replace = (EventOpReplaceMessage) pass(client, server, new EventOpReplaceMessage(smscTicket, ucs2, true));
        SMSCTicket replaced = (SMSCTicket) replace.getGatewayTicket();
        assertEquals("SMSC-4", replaced.getSMSCID());
        assertEquals("alice", replaced.getAccountName());
        assertEquals("Q-17", replaced.getQueueTicket().getID());
        assertEquals("Grüße, Привет", replace.getMessage().getMessageBody());

        EventOpBindUnbind bind = (EventOpBindUnbind) pass(client, server, new EventOpBindUnbind("inbox", true, true));
        assertEquals("inbox", bind.getQueueName());
        assertTrue(bind.bind() && bind.force());

        // Generic responses carry a queue ticket, an SMSC ticket and an exception from server to
        // client, and an EventVoid the other way. The void object arrives as null, and the
        // exception arrives as the same class with the same message.
        assertEquals("Q-17", ((QueueTicket) ((EventGenericResponse) pass(server, client, new EventGenericResponse(4, 101, queueTicket))).getObject()).getID());
        EventGenericResponse smsc = (EventGenericResponse) pass(server, client, new EventGenericResponse(5, 102, smscTicket));
        assertEquals(5, smsc.getOriginalEventTicketID());
        assertEquals("SMSC-4", ((SMSCTicket) smsc.getObject()).getSMSCID());
        EventGenericResponse none = (EventGenericResponse) pass(client, server, new EventGenericResponse(6, 501, EventVoid.getSingleVoidInstance()));
        assertEquals(501, none.getObjectID());
        assertNull(none.getObject());
        Object thrown = ((EventGenericResponse) pass(server, client, new EventGenericResponse(7, 500, new BindException("queue taken")))).getObject();
        assertEquals(BindException.class, thrown.getClass());
        assertEquals("queue taken", ((Throwable) thrown).getMessage());

        // Inbound and status events also travel server to client, each wrapped in its event class.
        MessageEvent inbound = new MessageEvent(msg, "inbox");
        inbound.setTicket(smscTicket);
        inbound.setDeliveryChannel("smsc-a");
        MessageEvent inboundCopy = ((EventMessageEvent) pass(server, client, new EventMessageEvent(inbound))).getMessageEvent();
        assertEquals("inbox", inboundCopy.getQueueName());
        assertEquals("smsc-a", inboundCopy.getDeliveryChannel());
        assertEquals("SMSC-4", ((SMSCTicket) inboundCopy.getTicket()).getSMSCID());
        assertSameMessage(msg, inboundCopy.getMessage());

        StatusEvent status = new StatusEvent(queueTicket, StatusEvent.S_FAILED, "no route");
        status.setReceipt(true);
        StatusEvent statusCopy = ((EventStatusEvent) pass(server, client, new EventStatusEvent(status))).getStatusEvent();
        assertEquals(StatusEvent.S_FAILED, statusCopy.getResultCode());
        assertEquals("no route", statusCopy.getFailureMessage());
        assertTrue(statusCopy.isReceipt());
        assertEquals("Q-17", ((QueueTicket) statusCopy.getTicket()).getID());
    }

    @Test
    public void serializedMetaIsReadOnlyOfJdkBaseAndProjectClasses() throws Exception {
        HandlerOpSubmitMessage handler = new HandlerOpSubmitMessage(new PacketHandlerManager(ProxyClient.LOG), ProxyClient.LOG);
        Message msg = message();
        // Point is Serializable but is neither a JDK base class nor a project class, so unpacking
        // must refuse it with RDPMarshallException. Packing and unpacking happen in memory, with
        // no connection.
        msg.setMeta("where", new Point(1, 2));
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        handler.packPacket(new EventOpSubmitMessage(msg, false), new DataOutputStream(packet));
        try {
            handler.unpackPacket(new DataInputStream(new ByteArrayInputStream(packet.toByteArray())));
            fail("read a java.awt.Point from the peer");
        } catch (RDPMarshallException expected) {
        }
    }

    @Test
    public void aReplyFindsTheEventItNamesAndTheWaitEndsWithoutOne() throws Exception {
        startServer(100, 5000, 120000);
        RDPConnection client = ProxyClient.connect(port, "alice", "secret");
        EventFlowHandler flow = new EventFlowHandler(1);
        // Wraps the server end so that every incoming event goes to flow.handleGenericResponse;
        // checked exceptions are rethrown unchecked from the lambda.
        Connection con = new Connection(serverSide(), (from, event) -> {
            try {
                flow.handleGenericResponse((EventGenericResponse) event);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, new LogWrapper(ProxyClient.LOG), 1);

        EventStatusEvent asked = new EventStatusEvent(new StatusEvent(null, StatusEvent.S_DELIVERED));
        // Writing through flow is what lets waitForResponse find a reply to this event later.
        con.writeEvent(flow, asked);
        RDPEvent received = client.readEvent();
        // The client answers with the received event's ticket ID as the original ticket ID, which
        // is how the reply names its event.
        client.writeEvent(null, new EventGenericResponse(received.getTicket().getID().longValue(), 501, EventVoid.getSingleVoidInstance()));
        EventGenericResponse reply = flow.waitForResponse(asked);
        assertNotNull(reply);
        assertEquals(501, reply.getObjectID());

        EventStatusEvent unanswered = new EventStatusEvent(new StatusEvent(null, StatusEvent.S_DELIVERED));
        con.writeEvent(flow, unanswered);
        long start = System.currentTimeMillis();
        // With no reply the wait returns null, after at least 1000 ms as checked below.
        assertNull(flow.waitForResponse(unanswered));
        assertTrue(System.currentTimeMillis() - start >= 1000);
        try {
            // A response naming ticket 99, which no written event has, must be rejected.
            flow.handleGenericResponse(new EventGenericResponse(99, 501, EventVoid.getSingleVoidInstance()));
            fail("a reply to no event was taken");
        } catch (Exception expected) {
        }
        con.close();
    }

    @Test
    public void aFullWindowRefusesWritesUntilThePeerAcknowledges() throws Exception {
        startServer(100, 5000, 120000);
        // Connects with an outbound window of 2 and pings every 120000 ms.
        RDPConnection client = ProxyClient.connect(new Socket("localhost", port), "alice", "secret", null, 2, 1, 50, 120000);
        RDPConnection server = serverSide();
        client.writeEvent(null, new EventOpBindUnbind("a", true, false));
        client.writeEvent(null, new EventOpBindUnbind("b", true, false));
        try {
            // Nothing has been acknowledged yet, so a third write is refused.
            client.writeEvent(null, new EventOpBindUnbind("c", true, false));
            fail("a third event fits a window of two");
        } catch (RDPOutboundBufferFullException expected) {
        }
        // Reading a lets the peer acknowledge it; the loop retries every 20 ms until a slot frees
        // up, and fails after 5 s.
        assertEquals("a", ((EventOpBindUnbind) server.readEvent()).getQueueName());
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                client.writeEvent(null, new EventOpBindUnbind("c", true, false));
                break;
            } catch (RDPOutboundBufferFullException e) {
                assertTrue("no ack arrived", System.currentTimeMillis() < deadline);
                Thread.sleep(20);
            }
        }
        // Events arrive in the order their writes were accepted.
        assertEquals("b", ((EventOpBindUnbind) server.readEvent()).getQueueName());
        assertEquals("c", ((EventOpBindUnbind) server.readEvent()).getQueueName());
    }

    @Test
    public void pingsKeepAnIdleConnectionOpenPastTheSocketTimeout() throws Exception {
        // The server has a 300 ms socket timeout and pings every 100 ms; the client below also
        // pings every 100 ms.
        startServer(100, 300, 100);
        RDPConnection client = ProxyClient.connect(new Socket("localhost", port), "alice", "secret", null, 100, 1, 50, 100);
        RDPConnection server = serverSide();
        // Idle for four times the timeout, yet the pings keep the connection up.
        Thread.sleep(1200);
        assertTrue(closedEvents.isEmpty());
        client.writeEvent(null, new EventOpBindUnbind("still", false, false));
        assertEquals("still", ((EventOpBindUnbind) server.readEvent()).getQueueName());

        // This client pings only every 120 s, so the server reads nothing within 300 ms and closes
        // the connection, even though it still sends its own 100 ms pings.
        RDPConnection silent = ProxyClient.connect(new Socket("localhost", port), "alice", "secret", null, 100, 1, 50, 120000);
        serverSide();
        Thread.sleep(1000);
        assertEquals("a silent client outlives the socket timeout", 1, closedEvents.size());
        client.close();
        silent.close();
    }

    @Test
    public void closingEitherEndEndsReadsAndTellsTheMonitorOnce() throws Exception {
        startServer(100, 5000, 120000);
        RDPConnection client = ProxyClient.connect(port, "alice", "secret");
        RDPConnection server = serverSide();
        // Once the client closes, the server end's next read throws RDPConnectionClosedException.
        client.close();
        try {
            server.readEvent();
            fail("read from a closed connection");
        } catch (RDPConnectionClosedException expected) {
        }
        // Closing the server end after the peer closed must still give exactly one CLOSED event,
        // and it must name that connection.
        server.close();
        Thread.sleep(200);
        assertEquals(1, closedEvents.size());
        assertEquals(RDPConnectionEvent.CLOSED, ((RDPConnectionEvent) closedEvents.get(0)).getEventCode());
        assertSame(server, ((RDPConnectionEvent) closedEvents.get(0)).getConnection());

        RDPConnection other = ProxyClient.connect(port, "alice", "secret");
        // The reverse direction: the server closes, and the client's read fails.
        serverSide().close();
        try {
            other.readEvent();
            fail("read from a connection the server closed");
        } catch (RDPConnectionClosedException expected) {
        }
    }

    @Test
    public void framesWithAnUnknownPacketIdOrTagAreSkipped() throws Exception {
        startServer(100, 5000, 120000);
        // A raw socket, so frames can be written by hand after a normal login.
        Socket socket = new Socket("localhost", port);
        assertEquals(ServerSideAuthenticator.AUTH_ACCESS_GRANTED, ProxyClient.login(socket, "alice", "secret"));
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // The exchange right after login: an int 0 is sent, then an int count and that many longs
        // are read and discarded.
        out.writeInt(0);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        for (int n = in.readInt(); n > 0; n--) {
            in.readLong();
        }
        // A frame with packet id 999, which the test's name treats as unknown, and a 3-byte
        // payload; each frame is id, an int 1, payload length, payload.
        out.writeInt(999);
        out.writeInt(1);
        out.writeInt(3);
        out.write(new byte[]{1, 2, 3});
        // Id 203, as in the valid frame below, but with an 8-byte payload of the ints 9 and 0, the
        // unknown-tag case.
        out.writeInt(203);
        out.writeInt(1);
        out.writeInt(8);
        out.writeInt(9);
        out.writeInt(0);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        // Packing the bind event with its own handler gives a valid payload to send under id 203.
        new HandlerOpBindUnbind(new PacketHandlerManager(ProxyClient.LOG), ProxyClient.LOG)
                .packPacket(new EventOpBindUnbind("after", true, false), new DataOutputStream(packet));
        out.writeInt(203);
        out.writeInt(1);
        out.writeInt(packet.size());
        packet.writeTo(out);
        out.flush();
        // Only the valid frame becomes an event, so both earlier frames were skipped without the
        // connection closing.
        assertEquals("after", ((EventOpBindUnbind) serverSide().readEvent()).getQueueName());
        socket.close();
    }
}

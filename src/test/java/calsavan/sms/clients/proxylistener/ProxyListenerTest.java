/*
 * Starts ProxyListener or ProxyListenerSSL inside a StandInGateway built from properties, on a
 * freshly picked port, and drives it through ProxyClient connections over real sockets. Each test
 * sends operation events and checks the replies by object ID: 501 is a void reply, 101 carries a
 * ticket, and 500 carries the exception of a refusal. Every gateway started is kept in a list so
 * the @After method shuts down each listener, including ones whose start failed.
 */
package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPConnection;
import calsavan.rdp.RDPConnectionClosedException;
import calsavan.sms.clients.proxylistener.events.EventBase;
import calsavan.sms.clients.proxylistener.events.EventGenericResponse;
import calsavan.sms.clients.proxylistener.events.EventMessageEvent;
import calsavan.sms.clients.proxylistener.events.EventOpBindUnbind;
import calsavan.sms.clients.proxylistener.events.EventOpCancelMessage;
import calsavan.sms.clients.proxylistener.events.EventOpReplaceMessage;
import calsavan.sms.clients.proxylistener.events.EventOpSubmitMessage;
import calsavan.sms.clients.proxylistener.events.EventStatusEvent;
import calsavan.sms.clients.proxylistener.events.EventVoid;
import calsavan.sms.gateway.BindException;
import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.QueueException;
import calsavan.sms.gateway.QueueTicket;
import calsavan.sms.gateway.StatusEvent;
import calsavan.sms.gateway.server.StandInGateway;
import calsavan.util.ParsingProperties;
import calsavan.util.Property;

import java.io.File;
import java.io.FileInputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * ProxyListener as the gateway runs it: inited by the stand-in gateway in-process, with clients
 * over real sockets.
 */
public class ProxyListenerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds every gateway started in the current test; client() talks to the last one, and
     * shutdown() walks all of them.
     */
    private final List gateways = new ArrayList();
    /**
     * Set by start() or the SSL test before startListener reads it, and reused by client() and the
     * socket probes.
     */
    private int port;

    /**
     * All three accounts share the password "secret": alice is active with a billing id, bob is
     * inactive, and carol is active. Extra settings come as name/value pairs and are applied last,
     * so they override these defaults; an odd count would run past the array.
     */
    private StandInGateway startListener(String listenerClass, String... settings) throws Exception {
        ParsingProperties props = new ParsingProperties();
        props.setProperty("listener.class", "calsavan.sms.clients.proxylistener." + listenerClass);
        props.setProperty("listener.name", "proxy");
        props.setProperty("listenPort", String.valueOf(port));
        props.setProperty("deliveryDelay", "300");
        props.setProperty("responseWait", "2");
        props.setProperty("enableArchiving", "false");
        props.setProperty("protocolLogFileName", "");
        props.setProperty("account.alice.password", "secret");
        props.setProperty("account.alice.active", "true");
        props.setProperty("account.alice.billingId", "B-1");
        props.setProperty("account.bob.password", "secret");
        props.setProperty("account.bob.active", "false");
        props.setProperty("account.carol.password", "secret");
        props.setProperty("account.carol.active", "true");
        for (int i = 0; i < settings.length; i += 2) {
            props.setProperty(settings[i], settings[i + 1]);
        }
        StandInGateway gateway = new StandInGateway(props);
        gateways.add(gateway);
        // Polls for up to 100 x 50 ms = 5 s until the gateway reports a state other than 0; the
        // tests then expect 2 for running and 4 for stopped.
        for (int i = 0; i < 100 && gateway.getLastState() == 0; i++) {
            Thread.sleep(50);
        }
        return gateway;
    }

    private StandInGateway start(String... settings) throws Exception {
        // A fresh port on each start lets a second start in one test bind its own port, with
        // client() following it.
        port = ProxyClient.freePort();
        StandInGateway gateway = startListener("ProxyListener", settings);
        assertEquals("running", 2, gateway.getLastState());
        return gateway;
    }

    @After
    public void shutdown() throws Exception {
        // Runs after failing tests too, so no listener stays bound to its port into the next test.
        for (Iterator i = gateways.iterator(); i.hasNext();) {
            ((StandInGateway) i.next()).getListener().shutdown();
        }
    }

    /**
     * Logs in, and waits until the last started listener has taken the connection on.
     */
    private RDPConnection client(String account) throws Exception {
        ProxyListener listener = (ProxyListener) ((StandInGateway) gateways.get(gateways.size() - 1)).getListener();
        // connect returns once the login is granted, possibly before the listener has added the
        // connection. Counting beforehand and polling up to 2 s keeps the later stats checks from
        // racing that step.
        int before = listener.connections.size();
        RDPConnection client = ProxyClient.connect(port, account, "secret");
        for (int i = 0; i < 100 && listener.connections.size() == before; i++) {
            Thread.sleep(20);
        }
        return client;
    }

    private static EventGenericResponse call(RDPConnection client, EventBase op) throws Exception {
        // The reply is taken to be the very next event, so tests read any status or message events
        // only after a call has returned.
        client.writeEvent(null, op);
        EventGenericResponse response = (EventGenericResponse) client.readEvent();
        // Ties the reply to the request by the ticket ID of the event sent.
        assertEquals(op.getTicket().getID().longValue(), response.getOriginalEventTicketID());
        return response;
    }

    private static void reply(RDPConnection client, EventBase event) throws Exception {
        // Acknowledges an event the listener sent, answering with a void 501 response under that
        // event's ticket ID.
        client.writeEvent(null, new EventGenericResponse(event.getTicket().getID().longValue(), 501, EventVoid.getSingleVoidInstance()));
    }

    private static void assertRefused(Class expected, EventGenericResponse response) {
        // A refusal carries object ID 500 with the exception itself as the object, so the check
        // compares the exact class.
        assertEquals(500, response.getObjectID());
        assertEquals(expected, response.getObject().getClass());
    }

    @Test
    public void startListensAndReportsRunningAndAFailedStartReportsStopped() throws Exception {
        start();
        assertEquals("alice", client("alice").getAuthenticatedName());
        // The port field is unchanged, so this second listener tries the port the first one holds,
        // fails to bind, and reports 4.
        StandInGateway second = startListener("ProxyListener");
        assertEquals("the port is taken", 4, second.getLastState());
    }

    @Test
    public void submitRepliesVoidOrWithTheTicketAndTheStatusEventFollows() throws Exception {
        start();
        RDPConnection alice = client("alice");
        // Without asking for status events, a submit gets only the void reply.
        assertEquals(501, call(alice, new EventOpSubmitMessage(new Message("quiet", "4470"), false)).getObjectID());

        EventGenericResponse queued = call(alice, new EventOpSubmitMessage(new Message("hello", "4471"), true));
        assertEquals(101, queued.getObjectID());
        String id = ((QueueTicket) queued.getObject()).getID();
        // With events asked for, the status follows after the 300 delivery delay, under the same
        // ticket ID as the queued reply.
        EventStatusEvent status = (EventStatusEvent) alice.readEvent();
        assertEquals(StatusEvent.S_DELIVERED, status.getStatusEvent().getResultCode());
        assertEquals(id, ((QueueTicket) status.getStatusEvent().getTicket()).getID());
        reply(alice, status);
        // The reply ends statusEvent at once, so the next status comes well within responseWait.
        call(alice, new EventOpSubmitMessage(new Message("again", "4471"), true));
        long sent = System.currentTimeMillis();
        reply(alice, (EventBase) alice.readEvent());
        // The 1500 bound sits below responseWait, which is 2 here, so a late status would fail
        // this check.
        assertTrue(System.currentTimeMillis() - sent < 1500);

        Message named = new Message("mine", "4471");
        // alice may not submit in another account's name; the queue refuses it.
        named.setAccountName("carol");
        assertRefused(QueueException.class, call(alice, new EventOpSubmitMessage(named, true)));
    }

    @Test
    public void cancelAndReplaceActOnQueuedMessagesOnly() throws Exception {
        // A 1000 delivery delay keeps the messages queued while cancel and replace reach them.
        start("deliveryDelay", "1000");
        RDPConnection alice = client("alice");
        QueueTicket first = (QueueTicket) call(alice, new EventOpSubmitMessage(new Message("one", "4470"), true)).getObject();
        EventGenericResponse cancelled = call(alice, new EventOpCancelMessage(first, true));
        assertEquals(101, cancelled.getObjectID());
        assertEquals(first.getID(), ((QueueTicket) cancelled.getObject()).getID());

        QueueTicket second = (QueueTicket) call(alice, new EventOpSubmitMessage(new Message("two", "4470"), true)).getObject();
        EventGenericResponse replaced = call(alice, new EventOpReplaceMessage(second, new Message("two, again", "4470"), true));
        assertEquals(101, replaced.getObjectID());
        assertEquals("two, again", ((QueueTicket) replaced.getObject()).getMessage().getMessageBody());
        QueueTicket third = (QueueTicket) call(alice, new EventOpSubmitMessage(new Message("three", "4470"), true)).getObject();
        // Replacing with events off answers void, so of the three messages only the replaced one
        // later sends a status.
        assertEquals(501, call(alice, new EventOpReplaceMessage(third, new Message("three, again", "4470"), false)).getObjectID());

        EventStatusEvent status = (EventStatusEvent) alice.readEvent();
        assertEquals("only the replaced message asked for events", second.getID(), ((QueueTicket) status.getStatusEvent().getTicket()).getID());
        reply(alice, status);
        // After 1300 every message has passed its 1000 delay, so cancelling or replacing any of
        // them is refused.
        Thread.sleep(1300);
        assertRefused(QueueException.class, call(alice, new EventOpCancelMessage(second, false)));
        assertRefused(QueueException.class, call(alice, new EventOpReplaceMessage(third, new Message("late", "4470"), true)));
    }

    /**
     * The timeout bounds the blocking readEvent calls if an expected event never comes.
     */
    @Test(timeout = 20000)
    public void aBoundQueueGetsItsMessagesAndIsHeldAgainstOtherClients() throws Exception {
        start();
        RDPConnection alice = client("alice");
        RDPConnection carol = client("carol");
        assertEquals(501, call(carol, new EventOpBindUnbind("inbox", true, false)).getObjectID());

        call(alice, new EventOpSubmitMessage(new Message("for carol", "inbox"), false));
        // A message whose recipient names a bound queue goes to the binding client as a message
        // event.
        EventMessageEvent inbound = (EventMessageEvent) carol.readEvent();
        Message msg = inbound.getMessageEvent().getMessage();
        assertEquals("inbox", inbound.getMessageEvent().getQueueName());
        assertEquals("for carol", msg.getMessageBody());
        // The listener stamps inbound messages with the sender's account, its billing id and the
        // listener name.
        assertEquals("alice", msg.getAccountName());
        assertEquals("B-1", msg.getMeta("accountBillingId"));
        assertEquals("proxy", msg.getMeta("interfaceName"));
        reply(carol, inbound);

        // The queue is held by carol, so alice's bind is refused, and the next message still goes
        // to carol.
        assertRefused(BindException.class, call(alice, new EventOpBindUnbind("inbox", true, false)));
        call(alice, new EventOpSubmitMessage(new Message("still for carol", "inbox"), false));
        inbound = (EventMessageEvent) carol.readEvent();
        assertEquals("a refused bind leaves the queue to its holder", "still for carol", inbound.getMessageEvent().getMessage().getMessageBody());
        reply(carol, inbound);
        assertEquals(501, call(carol, new EventOpBindUnbind("inbox", false, false)).getObjectID());
        // A second unbind of a queue no longer held is refused.
        assertRefused(BindException.class, call(carol, new EventOpBindUnbind("inbox", false, false)));

        assertEquals(501, call(carol, new EventOpBindUnbind("quiet", true, false)).getObjectID());
        call(alice, new EventOpSubmitMessage(new Message("unanswered", "quiet"), false));
        // This message event is left unanswered, and the listener then closes carol's connection,
        // which the next read reports.
        assertTrue(carol.readEvent() instanceof EventMessageEvent);
        try {
            carol.readEvent();
            fail("the connection stays open without a reply");
        } catch (RDPConnectionClosedException expected) {
        }
        ProxyListener listener = (ProxyListener) ((StandInGateway) gateways.get(0)).getListener();
        // the client may see the close before the listener has dropped the connection
        for (int i = 0; i < 100 && listener.connections.size() > 1; i++) {
            Thread.sleep(20);
        }
        // With carol dropped only alice's row remains, and its queue column is empty because alice
        // holds no binding.
        String[][] rows = listener.getClientListenerStats().getStatsTable();
        assertEquals(1, rows.length);
        assertEquals("", rows[0][2]);
    }

    /**
     * Collects the property names from the vector, in order.
     */
    private static List names(Vector properties) {
        List names = new ArrayList();
        for (Iterator i = properties.iterator(); i.hasNext();) {
            names.add(((Property) i.next()).getName());
        }
        return names;
    }

    @Test
    public void statsListEachConnectionAndTheSettablePropertiesEachListener() throws Exception {
        StandInGateway gateway = start();
        client("alice");
        RDPConnection carol = client("carol");
        call(carol, new EventOpBindUnbind("inbox", true, false));
        call(carol, new EventOpBindUnbind("news", true, false));
        String[][] rows = gateway.getListener().getClientListenerStats().getStatsTable();
        assertArrayEquals(new String[]{"Accounts", "Time of Login", "Queue bound to"}, gateway.getListener().getClientListenerStats().getStatsTableHeaderRow());
        assertEquals(2, rows.length);
        // Row order is not fixed, so the rows are picked by account name.
        String[] carolRow = rows[0][0].equals("carol") ? rows[0] : rows[1];
        String[] aliceRow = rows[0][0].equals("carol") ? rows[1] : rows[0];
        assertEquals("alice", aliceRow[0]);
        assertEquals("", aliceRow[2]);
        assertNotNull(carolRow[1]);
        // Bound queues are joined with ", " in no fixed order, so both orders pass.
        assertTrue(carolRow[2].equals("inbox, news") || carolRow[2].equals("news, inbox"));

        List plain = names(ProxyListener.getSettableProperties());
        assertTrue(plain.containsAll(List.of("logLevel", "maxArchives", "listenPort", "socketBacklog", "localAddress", "protocolLogFileName")));
        List ssl = names(ProxyListenerSSL.getSettableProperties());
        // The SSL listener does not offer socketBacklog or localAddress.
        assertFalse(ssl.contains("socketBacklog") || ssl.contains("localAddress"));
        assertTrue(ssl.containsAll(List.of("logLevel", "listenPort", "ssl.keyStore", "ssl.keyStorePassword")));
    }

    @Test
    public void protocolLinesGoToTheirOwnFileOrToTheMainLog() throws Exception {
        File protocolLog = new File(tmp.getRoot(), "protocol/proxy.log");
        // The main log path is relative to the working directory and must already exist, as
        // readString fails otherwise.
        File mainLog = new File("logs", "ProxyListener.log");
        start("protocolLogFileName", protocolLog.getPath());
        // The length taken here marks where new text starts, so only lines from this test are
        // searched.
        long mainBefore = Files.readString(mainLog.toPath()).length();
        client("alice");
        // The short pause gives the login line time to reach the file.
        Thread.sleep(100);
        assertTrue(Files.readString(protocolLog.toPath()).contains("SSA::authenticate() account alice logged in ok"));
        assertFalse(Files.readString(mainLog.toPath()).substring((int) mainBefore).contains("SSA::authenticate()"));

        // A blank file name sends the protocol lines to the main log; this second start gets its
        // own port, and the first gateway is shut down in @After.
        start("protocolLogFileName", " ");
        client("carol");
        Thread.sleep(100);
        assertTrue(Files.readString(mainLog.toPath()).substring((int) mainBefore).contains("SSA::authenticate() account carol logged in ok"));
    }

    @Test
    public void theSSLListenerTakesLoginsAndSubmitsOverSSL() throws Exception {
        File keyStore = new File(tmp.getRoot(), "proxy.p12");
        // The generated RSA key in a PKCS12 store serves the listener and, loaded again below, is
        // the client's only trusted certificate.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "proxy",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-keystore", keyStore.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        port = ProxyClient.freePort();
        StandInGateway gateway = startListener("ProxyListenerSSL", "ssl.keyStore", keyStore.getPath(), "ssl.keyStorePassword", "changeit");
        assertEquals(2, gateway.getLastState());

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            trusted.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are passed, so the client presents no certificate of its own and only
        // checks the server's.
        context.init(null, tmf.getTrustManagers(), null);
        Socket socket = context.getSocketFactory().createSocket("localhost", port);
        // The TLS socket goes through the same connect path, so login and events run over SSL.
        RDPConnection alice = ProxyClient.connect(socket, "alice", "secret", null, 100, 1, 100, 120000);
        assertEquals(501, call(alice, new EventOpSubmitMessage(new Message("secure", "4470"), false)).getObjectID());
    }

    @Test
    public void shutdownStopsListeningClosesConnectionsAndReportsStopped() throws Exception {
        StandInGateway gateway = start();
        RDPConnection alice = client("alice");
        gateway.getListener().shutdown();
        // The list is emptied so @After does not shut this listener down a second time.
        gateways.clear();
        assertEquals(4, gateway.getLastState());
        try {
            alice.readEvent();
            fail("the connection stays open");
        } catch (RDPConnectionClosedException expected) {
        }
        try {
            // A refused connect shows that the port is no longer bound.
            new Socket("localhost", port).close();
            fail("still listening");
        } catch (ConnectException expected) {
        }
    }
}

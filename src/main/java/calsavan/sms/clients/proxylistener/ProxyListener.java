/*
 * Bridges the SMS gateway and remote proxy clients that connect over authenticated RDP sockets.
 * Initialisation starts a thread that sets up logging, reads the flow-control settings and starts
 * an RDP server. Each accepted socket is wrapped in a Connection and kept in connections under its
 * session ID. Client requests arrive through eventReceived, are passed to the request listener
 * under the connection's authenticated account, and are answered with a generic response carrying
 * a ticket, nothing, or the exception. In the other direction, gateway status and inbound-message
 * events are written to the matching connection, and the caller blocks in the shared
 * EventFlowHandler until the client's generic response comes back through eventReceived.
 */
package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPConnection;
import calsavan.rdp.RDPConnectionEvent;
import calsavan.rdp.RDPConnectionHandler;
import calsavan.rdp.RDPConnectionMonitor;
import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPServer;
import calsavan.rdp.RDPServerSideAuthenticator;
import calsavan.rdp.RDPServerSocketFactory;
import calsavan.rdp.impl.RDPServerImpl;
import calsavan.rdp.socks.SimpleServerSocketFactory;
import calsavan.sms.clients.BaseClientListener;
import calsavan.sms.clients.proxylistener.events.EventBase;
import calsavan.sms.clients.proxylistener.events.EventCodes;
import calsavan.sms.clients.proxylistener.events.EventGenericResponse;
import calsavan.sms.clients.proxylistener.events.EventMessageEvent;
import calsavan.sms.clients.proxylistener.events.EventOpBindUnbind;
import calsavan.sms.clients.proxylistener.events.EventOpCancelMessage;
import calsavan.sms.clients.proxylistener.events.EventOpReplaceMessage;
import calsavan.sms.clients.proxylistener.events.EventOpSubmitMessage;
import calsavan.sms.clients.proxylistener.events.EventStatusEvent;
import calsavan.sms.clients.proxylistener.events.EventVoid;
import calsavan.sms.gateway.BindException;
import calsavan.sms.gateway.EventDeliveryException;
import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.MessageEvent;
import calsavan.sms.gateway.QueueException;
import calsavan.sms.gateway.QueueTicket;
import calsavan.sms.gateway.StatusEvent;
import calsavan.sms.gateway.Ticket;
import calsavan.sms.gateway.server.ClientListenerStats;
import calsavan.sms.gateway.server.RequestListener;
import calsavan.sms.gateway.server.SupervisorFace;
import calsavan.util.GenericUtils;
import calsavan.util.ParsingProperties;
import calsavan.util.Property;
import calsavan.util.log.FileLogChannel;
import calsavan.util.log.Log;
import calsavan.util.log.LogChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Serves in several roles on one object: the Runnable started by init, the handler and monitor
 * given to the RDP server for new and closed sockets, and the EventReceiver handed to each
 * Connection. It also receives the gateway callbacks statusEvent and messageEvent, so both
 * Hashtables below are shared by all of these paths.
 */
public class ProxyListener extends BaseClientListener implements Runnable, RDPConnectionHandler, RDPConnectionMonitor, EventReceiver {

    /**
     * Wraps the protocol log channel chosen in setupLogging. It is handed to the authenticator,
     * the socket factory, the RDP server and each Connection, so it must exist before run builds
     * them.
     */
    protected LogWrapper logWrapper;
    protected RDPServer rdpServer;
    /**
     * Maps session ID to Connection for every open socket. It is filled by newConnection and
     * pruned on CLOSED events, and read by statusEvent through the ProxySessionID meta value and
     * by the stats and shutdown loops.
     */
    protected Hashtable connections = new Hashtable();
    /**
     * Maps inbound queue name to the Connection that bound it, so each queue routes to at most one
     * connection. A later bind of the same queue replaces the entry.
     */
    protected Hashtable queueBindings = new Hashtable();

    /**
     * Created in run and shared by all connections: every write passes it, and statusEvent and
     * messageEvent wait on it for the client's generic response.
     */
    protected EventFlowHandler eventFlowHandler;

    /**
     * Read in run before the server starts listening, then given to each Connection created in
     * newConnection. The property allows 1 to 100 and defaults to 1.
     */
    protected int asyncDeliveryThreads;

    /**
     * The number of column titles fixes the width of each row built in getClientListenerStats.
     */
    private static final String[] STATS_TABLE_HEADER_ROW = {"Accounts", "Time of Login", "Queue bound to"};

    public ProxyListener() {
        // The application name names the log folder and prefixes the log lines written by run and
        // shutdown.
        application = "ProxyListener";
    }

    /**
     * Completes base initialisation and then returns at once. Logging setup and listening happen
     * on the new thread in run, so the fields created there are still unset for a short time after
     * init returns.
     */
    public void init(RequestListener requestListener, SupervisorFace face, ParsingProperties props, String name) throws Exception {
        super.init(requestListener, face, props, name);
        new Thread(this).start();
    }

    /**
     * Collects every queue bound by any connection whose authenticated name equals accountName.
     * Matching is by account, not by connection, so two sessions of one account each list the
     * union of their bindings. Returns an empty list when nothing matches.
     */
    private List getQueueBindingsForAccount(String accountName) {

        Enumeration queueNames = queueBindings.keys();
        List queueBindingsForAccount = new ArrayList();

        while (queueNames.hasMoreElements()) {

            String queueName = (String) queueNames.nextElement();
            Connection con = (Connection) queueBindings.get(queueName);

            String currentAccountName = con.getConnection().getAuthenticatedName();

            if (accountName.equals(currentAccountName)) {
                queueBindingsForAccount.add(queueName);
            }

        }

        return queueBindingsForAccount;
    }

    /**
     * Builds one row per open connection, holding the account name, the time the connection opened
     * and the queues bound by that account. It then stores the header and the table in the
     * inherited stats object and returns that object.
     */
    public ClientListenerStats getClientListenerStats() {

        clientListenerStats.setStatsTableHeaderRow(STATS_TABLE_HEADER_ROW);

        // A copy taken under the table's lock, so connections that open or close meanwhile do not
        // disturb the loop or the row count.
        List snapshot = new ArrayList(connections.values());
        // Sized from the snapshot, so the row index i stays in range however many connections open
        // or close during the loop.
        String[][] statsTable = new String[snapshot.size()][STATS_TABLE_HEADER_ROW.length];
        Iterator connectionList = snapshot.iterator();
        int i = 0;

        while (connectionList.hasNext()) {

            Connection con = (Connection) connectionList.next();
            String accountName = con.getConnection().getAuthenticatedName();
            String timeOpened = con.getTimeOpened();

            StringBuffer queueNames = new StringBuffer("");
            Iterator queueBindingsForAccount = getQueueBindingsForAccount(accountName).iterator();

            while (queueBindingsForAccount.hasNext()) {
                // Every name gets a trailing separator. For queues A and B the buffer holds "A, B,
                // ", which the step below cuts to "A, B"; with no bindings the cell stays an empty
                // string.
                queueNames.append((String) queueBindingsForAccount.next() + ", ");
            }

            String finalQueueNames = queueNames.toString();

            //remove the trailing comma
            if (finalQueueNames.endsWith(", ")) {
                finalQueueNames = finalQueueNames.substring(0, finalQueueNames.length() - 2);
            }

            statsTable[i][0] = accountName;
            statsTable[i][1] = timeOpened;
            statsTable[i][2] = finalQueueNames;

            i++;
        }

        clientListenerStats.setStatsTable(statsTable);

        return clientListenerStats;
    }

    /**
     * Runs on the thread started by init. Any exception during setup is logged and leaves the
     * listener in state 4 instead of reaching state 2.
     */
    public void run() {
        try {
            // Must come first: it creates logWrapper, which the authenticator, the socket factory
            // and the server below all receive.
            setupLogging("logs" + File.separator + application, application);
            lc.info(application + " launched from " + getHostingAppName());
            lc.info("********** " + application + " starting **********");
            lc.info(application + " $Revision: 1.23.2.1 $. \u00a9Copyright 2001 Sample Works Co. All rights reserved.");

            // Incoming sockets are authenticated against the request listener, and the name each
            // connection reports through getAuthenticatedName is the account used for submits,
            // cancels, replaces and binds.
            RDPServerSideAuthenticator authenticator = new ServerSideAuthenticator(logWrapper, requestListener);
            PacketHandlerManager pacMan = new PacketHandlerManager(lc);

            // Response timeout for forwarded events; the property text gives it in seconds, with a
            // default of 60.
            eventFlowHandler = new EventFlowHandler(properties.getInteger("responseWait", 60));

            // Kept in a field rather than a local variable because newConnection reads it for
            // every later connection.
            asyncDeliveryThreads = properties.getInteger("asyncDeliveryThreads", 1);
            // Flow-control settings for the RDP server, with the defaults shown: up to 100
            // un-ACKed events, an ACK after 50 events or 200 ms, and a ping every 120000 ms.
            int windowSize = properties.getInteger("windowSize", 100);
            int ackSize = properties.getInteger("ackSize", 50);
            int ackDelay = properties.getInteger("ackDelay", 200);
            int pingFreq = properties.getInteger("pingFreq", 120000);

            RDPServerSocketFactory sockFactory = getServerSocketFactory(authenticator);
            // This object is passed twice, once for each of the two server roles it implements, so
            // the server can reach newConnection and connectionEvent.
            rdpServer = new RDPServerImpl(logWrapper,
                                              this,
                                              pacMan,
                                              sockFactory,
                                              this,
                                              windowSize, ackSize, ackDelay, pingFreq);

            rdpServer.startListening();
            // Reached only after startListening returns without an exception.
            setState(2);
        } catch (Exception e) {
            lc.exception("Error running " + application, e);
            setState(4);
        }
    }

    /**
     * Picks one of three factory constructors, depending on which socket settings are present.
     */
    protected RDPServerSocketFactory getServerSocketFactory(RDPServerSideAuthenticator authenticator) {
        int listenPort = properties.getInteger("listenPort", 49494);
        int socketBacklog = properties.getInteger("socketBacklog", -1);
        String localAddress = properties.getString("localAddress", "");

        SimpleServerSocketFactory sockFactory;
        // A non-empty localAddress takes priority and also passes the backlog, which is still -1
        // when that property is unset.
        if (localAddress != null && localAddress.length() > 0) {
            sockFactory = new SimpleServerSocketFactory(authenticator, listenPort, logWrapper, socketBacklog, localAddress);
        } else if (socketBacklog != -1) {
            sockFactory = new SimpleServerSocketFactory(authenticator, listenPort, logWrapper, socketBacklog);
        } else {
            sockFactory = new SimpleServerSocketFactory(authenticator, listenPort, logWrapper);
        }
        // Defaults to 600000 ms; the property text asks for a value greater than pingFreq.
        sockFactory.setSocketTimeout(properties.getInteger("socketTimeout", 600000));
        return sockFactory;
    }

    /**
     * Adds a protocol log channel after the base setup, and always ends by creating logWrapper,
     * which run needs before it builds the authenticator and the server.
     */
    protected void setupLogging(String logFile, String application) throws Exception {
        super.setupLogging(logFile, application);

        // If we are logging to a different file to 'normal'
        LogChannel protocolLogChannel;
        String protocolLogFile = GenericUtils.checkNotNull(properties.getString("protocolLogFileName"));
        // A name that is blank after trimming selects the normal channel lc instead of a separate
        // file.
        if (protocolLogFile.trim().length() > 0) {
            boolean archiving = properties.getBoolean("enableArchiving", true);
            String firstArch = properties.getString("firstArchive", "00:00");
            String interval = properties.getString("archiveInterval", "1440");
            int maxFiles = properties.getInteger("maxArchives", 7);
            // A firstArchive value of exactly "0" becomes null before it reaches FileLogChannel;
            // any other value, including the default "00:00", is passed as given.
            if (firstArch.compareTo("0") == 0) {
                firstArch = null;
            }
            // With archiving on, the channel also gets the first-archive time, the interval
            // (default "1440") and the number of archives to keep (default 7); with archiving off,
            // only the file name is given.
            if (archiving) {
                // Registered with Log under the file name, and also kept locally for the level
                // step below.
                Log.addLogChannel(protocolLogFile, protocolLogChannel = new FileLogChannel(protocolLogFile, protocolLogFile, firstArch, interval, maxFiles));
            } else {
                Log.addLogChannel(protocolLogFile, protocolLogChannel = new FileLogChannel(protocolLogFile, protocolLogFile));
            }
            // The separate channel copies the main channel's current level, so protocol detail is
            // logged at the same verbosity.
            protocolLogChannel.setLogLevel(lc.getLogLevel());
        } else {
            protocolLogChannel = lc;
        }

        logWrapper = new LogWrapper(protocolLogChannel);
    }

    public static String getHumanReadableName() {
        return "Authenticating RDP (For Proxy)";
    }

    /**
     * Extends the base settable properties with this listener's options. Each entry carries its
     * default text, a description, a mandatory or optional flag and a basic or advanced tier;
     * socketBacklog and asyncDeliveryThreads also carry numeric bounds.
     */
    public static Vector getSettableProperties() {
        Vector props = BaseClientListener.getSettableProperties();
        props.addElement(new Property("listenPort", "49494", "Port to listen on", 1, Property.MO.MANDATORY, Property.BA.BASIC));
        props.addElement(new Property("socketBacklog", "50", "Server socket connection backlog", 1, Property.MO.OPTIONAL, 1, Integer.MAX_VALUE, Property.BA.ADVANCED));
        props.addElement(new Property("localAddress", "", "Server socket local address", 0, Property.MO.OPTIONAL, Property.BA.ADVANCED));
        props.addElement(new Property("windowSize", "100", "Maximum number of un-ACKed events", 1, Property.MO.MANDATORY, Property.BA.ADVANCED));
        props.addElement(new Property("ackSize", "50", "Number of events to receive before generating an ACK", 1, Property.MO.MANDATORY, Property.BA.ADVANCED));
        props.addElement(new Property("ackDelay", "200", "Number of milliseconds before flushing outstanding ACKs", 1, Property.MO.MANDATORY, Property.BA.ADVANCED));
        props.addElement(new Property("pingFreq", "120000", "How often (milliseconds) to send a Ping", 1, Property.MO.MANDATORY, Property.BA.ADVANCED));
        props.addElement(new Property("responseWait", "60", "How long (seconds) to wait for the Proxy to respond to an event", 1, Property.MO.MANDATORY, Property.BA.ADVANCED));
        props.addElement(new Property("socketTimeout", "600000", "I/O timeout for socket connection(s); should be greater than 'pingFreq'", 1, Property.MO.MANDATORY, Property.BA.ADVANCED));
        props.addElement(new Property("asyncDeliveryThreads", "1", "Number of threads used to deliver RDP events (per connection)", 1, Property.MO.MANDATORY, 1, 100, Property.BA.ADVANCED));
        props.addElement(new Property("protocolLogFileName", "logs/proxyserverprotocol.log",
                                      "Name for separate protocol log file.  Leave blank to use the standard log file", 0, Property.MO.OPTIONAL, Property.BA.ADVANCED));
        return props;
    }

    /**
     * Forwards a gateway status event to the connection whose session ID was stored in the
     * message's ProxySessionID meta when it was submitted, cancelled or replaced with events
     * requested. It then blocks until the client answers or the wait gives up. Every failure ends
     * in EventDeliveryException, but unlike messageEvent this method never drops the connection.
     */
    public void statusEvent(StatusEvent ev) throws EventDeliveryException {
        Connection con = (Connection) connections.get(ev.getTicket().getMessage().getMeta("ProxySessionID"));
        // A connection that has already closed is gone from connections, so its late status events
        // take the else branch and throw.
        if (con != null) {
            EventStatusEvent req;
            try {
                req = new EventStatusEvent(ev);
                con.writeEvent(eventFlowHandler, req);
                if (lc.getLogLevel() >= LogChannel.DEBUG) {
                    lc.debug("Delivered " + ev);
                }
            } catch (Exception e) {
                lc.exception("Error writing StatusEvent " + ev, e);
                throw new EventDeliveryException(e.getMessage());
            }
            // Blocks until eventReceived passes in the matching generic response; a null result is
            // treated as no response.
            EventGenericResponse responseEvent = eventFlowHandler.waitForResponse(req);
            if (responseEvent != null) {
                switch (responseEvent.getObjectID()) {
                    // The client reports failure by returning a Throwable, and only that
                    // Throwable's message is carried into the thrown exception.
                    case EventCodes.CODE_THROWABLE:
                        Throwable t = (Throwable) responseEvent.getObject();
                        lc.warn("Response contains throwable: " + t);
                        throw new EventDeliveryException(t.getMessage());
                    case EventCodes.CODE_VOID:
                        if (lc.getLogLevel() >= LogChannel.DEBUG) {
                            lc.debug("Response is void");
                        }
                        break;
                    // Any answer other than void or a throwable counts as a failed delivery.
                    default:
                        lc.error("Response contains unknown object: " + responseEvent.getObject());
                        throw new EventDeliveryException("Response contains unknown object: " + responseEvent.getObject());
                }
            } else {
                lc.warn("Did not get response for " + req);
                throw new EventDeliveryException("Did not get response for " + req);
            }
        } else {
            lc.warn("Received StatusEvent " + ev + " but no connection found");
            throw new EventDeliveryException("Received StatusEvent " + ev + " but no connection found");
        }
    }

    /**
     * Forwards an inbound message to the connection bound to its queue and waits for the client's
     * answer. Failures are handled in three grades: a write error, an unrecognised answer or no
     * answer removes the binding and closes the connection. A Throwable answer removes only the
     * binding, and a void answer leaves both in place.
     */
    public void messageEvent(MessageEvent ev) throws EventDeliveryException {
        Connection con = (Connection) queueBindings.get(ev.getQueueName());
        if (con != null) {
            EventMessageEvent req;
            try {
                req = new EventMessageEvent(ev);
                con.writeEvent(eventFlowHandler, req);
                if (lc.getLogLevel() >= LogChannel.DEBUG) {
                    lc.debug("Delivered " + ev);
                }
            } catch (Exception e) {
                lc.exception("Error writing MessageEvent " + ev, e);
                // Once the binding is removed, later messages for this queue find no connection
                // and fail at once instead of going to the failing one.
                queueBindings.remove(ev.getQueueName());
                try {
                    lc.warn("Dropping connection " + con);
                    con.close();
                } catch (Exception e2) {
                    lc.exception("Error closing connection", e2);
                }
                throw new EventDeliveryException(e.getMessage());
            }
            EventGenericResponse responseEvent = eventFlowHandler.waitForResponse(req);
            if (responseEvent != null) {
                switch (responseEvent.getObjectID()) {
                    case EventCodes.CODE_THROWABLE:
                        Throwable t = (Throwable) responseEvent.getObject();
                        lc.warn("Response contains throwable: " + t);
                        // Here the connection stays open; only the queue routing is dropped.
                        queueBindings.remove(ev.getQueueName());
                        throw new EventDeliveryException(t.getMessage());
                    case EventCodes.CODE_VOID:
                        if (lc.getLogLevel() >= LogChannel.DEBUG) {
                            lc.debug("Response is void");
                        }
                        break;
                    default:
                        lc.error("Response contains unknown object: " + responseEvent.getObject());
                        queueBindings.remove(ev.getQueueName());
                        try {
                            lc.warn("Dropping connection " + con);
                            con.close();
                        } catch (Exception e) {
                            lc.exception("Error closing connection", e);
                        }
                        throw new EventDeliveryException("Response contains unknown object: " + responseEvent.getObject());
                }
            } else {
                lc.warn("Did not get response for " + req);
                queueBindings.remove(ev.getQueueName());
                try {
                    lc.warn("Dropping connection " + con);
                    con.close();
                } catch (Exception e) {
                    lc.exception("Error closing connection", e);
                }
                throw new EventDeliveryException("Did not get response for " + req);
            }
        } else {
            lc.warn("Received MessageEvent " + ev + " but no connection found");
            throw new EventDeliveryException("Received MessageEvent " + ev + " but no connection found");
        }
    }

    /**
     * Runs the base shutdown, stops accepting new sockets, then closes each open connection. The
     * finally block sets state 4 even when one of these steps throws.
     */
    public void shutdown() throws Exception {
        try {
            super.shutdown();
            lc.info("Shutting down " + application + "...");
            rdpServer.stopListening();
            for (Enumeration e = connections.elements(); e.hasMoreElements();) {
                ((Connection) e.nextElement()).close();
            }
        } finally {
            setState(4);
        }
    }

    /**
     * Single entry point for events read from a client connection. Generic responses wake a waiter
     * in statusEvent or messageEvent, and each of the four operation codes produces a response
     * written back on the same connection. Exceptions, including a ClassCastException from a
     * mismatched event type, are logged and not passed to the caller.
     */
    public void eventReceived(Connection con, RDPEvent event) {
        try {
            switch (event.getEventCode()) {
                case EventCodes.CODE_GENERICRESPONSE:
                    eventFlowHandler.handleGenericResponse((EventGenericResponse) event);
                    break;

                case EventCodes.CODE_OP_SUBMIT_MESSAGE:
                    submitMessage(con, (EventOpSubmitMessage) event);
                    break;
                case EventCodes.CODE_OP_CANCEL_MESSAGE:
                    cancelMessage(con, (EventOpCancelMessage) event);
                    break;
                case EventCodes.CODE_OP_REPLACE_MESSAGE:
                    replaceMessage(con, (EventOpReplaceMessage) event);
                    break;
                case EventCodes.CODE_OP_BIND_UNBIND:
                    bindUnbind(con, (EventOpBindUnbind) event);
                    break;

                default:
                    lc.warn("Received unknown event: " + event);
                    break;
            }
        } catch (Exception e) {
            lc.exception("Error processing event " + event, e);
        }
    }

    /**
     * Submits a client message under the connection's account. Clients may not name an account
     * themselves: a preset name becomes a QueueException, which is returned as the response. Each
     * outcome ends with one generic response that echoes the request ticket's ID, so the client
     * can match it to its request.
     */
    protected void submitMessage(Connection con, EventOpSubmitMessage event) {
        Message msg = event.getMessage();
        EventBase req = null;
        try {
            if (msg.getAccountName() != null) {
                throw new QueueException("You cannot set the account name - this is set automatically by the Proxy Client Interface!");
            }
            msg.setAccountName(con.getConnection().getAuthenticatedName());
            // The billing ID is looked up by the same authenticated name.
            msg.setMeta("accountBillingId", getAccountBillingId(con.getConnection().getAuthenticatedName()));
            setInterfaceMetadata(msg);

            // With events requested, the session ID goes into the meta so statusEvent can route
            // later status events back to this connection, and this listener is registered for
            // them. The returned ticket goes back with CODE_QUEUETICKET.
            if (event.wantEvents()) {
                msg.setMeta("ProxySessionID", con.getSessionID());
                Ticket ticket = requestListener.submit(msg, gatewayClientListener, this);
                if (lc.getLogLevel() >= LogChannel.DEBUG) {
                    lc.debug("Submitted message " + msg + ", ticket: " + ticket);
                }
                req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_QUEUETICKET, ticket);
            } else {
                // Fire and forget: no listeners are registered, and the client gets a void
                // response.
                requestListener.submit(msg, null, null);
                if (lc.getLogLevel() >= LogChannel.DEBUG) {
                    lc.debug("Submitted message " + msg);
                }
                req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_VOID, EventVoid.getSingleVoidInstance());
            }
        } catch (Exception e) {
            lc.exception("Error submitting message " + msg, e);
            req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_THROWABLE, e);
        }
        // Write failures are only logged; the submission itself is not undone.
        try {
            con.writeEvent(eventFlowHandler, req);
        } catch (Exception e) {
            lc.exception("Error returning response " + req + " to client", e);
        }
    }

    /**
     * Cancels a gateway ticket for the connection's account, overwriting any account name the
     * client put on the ticket. Errors and replies follow the same pattern as submitMessage.
     */
    protected void cancelMessage(Connection con, EventOpCancelMessage event) {
        Ticket cancelTicket = event.getGatewayTicket();
        EventBase req = null;
        try {
            cancelTicket.setAccountName(con.getConnection().getAuthenticatedName());
            if (event.wantEvents()) {
                cancelTicket.getMessage().setMeta("ProxySessionID", con.getSessionID());
                // The returned ticket decides the reply: null gives a void response, a QueueTicket
                // is sent as CODE_QUEUETICKET, and any other ticket as CODE_SMSCTICKET.
                Ticket ticket = requestListener.cancel(cancelTicket, gatewayClientListener);
                if (ticket == null) {
                    if (lc.getLogLevel() >= LogChannel.DEBUG) {
                        lc.debug("Cancelled ticket " + cancelTicket);
                    }
                    req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_VOID, EventVoid.getSingleVoidInstance());
                } else {
                    if (lc.getLogLevel() >= LogChannel.DEBUG) {
                        lc.debug("Cancelled ticket " + cancelTicket + ", ticket: " + ticket);
                    }
                    if (ticket instanceof QueueTicket) {
                        req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_QUEUETICKET, ticket);
                    } else {
                        req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_SMSCTICKET, ticket);
                    }
                }
            } else {
                // The result is ignored; the client only learns that the call did not throw.
                requestListener.cancel(cancelTicket, null);
                if (lc.getLogLevel() >= LogChannel.DEBUG) {
                    lc.debug("Cancelled ticket " + cancelTicket);
                }
                req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_VOID, EventVoid.getSingleVoidInstance());
            }
        } catch (Exception e) {
            lc.exception("Error cancelling ticket " + cancelTicket, e);
            req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_THROWABLE, e);
        }
        try {
            con.writeEvent(eventFlowHandler, req);
        } catch (Exception e) {
            lc.exception("Error returning response " + req + " to client", e);
        }
    }

    /**
     * Applies the same account rules as submitMessage, then replaces the ticket's message; unlike
     * submitMessage, it sets no accountBillingId meta. Reply codes follow the same null,
     * QueueTicket and other-ticket rule as cancelMessage.
     */
    protected void replaceMessage(Connection con, EventOpReplaceMessage event) {
        Ticket replaceTicket = event.getGatewayTicket();
        Message msg = event.getMessage();
        EventBase req = null;
        try {
            if (msg.getAccountName() != null) {
                throw new QueueException("You cannot set the account name - this is set automatically by the Proxy Client Interface!");
            }
            msg.setAccountName(con.getConnection().getAuthenticatedName());
            setInterfaceMetadata(msg);
            if (event.wantEvents()) {
                msg.setMeta("ProxySessionID", con.getSessionID());
                Ticket ticket = requestListener.replace(replaceTicket, msg, gatewayClientListener);
                if (ticket == null) {
                    if (lc.getLogLevel() >= LogChannel.DEBUG) {
                        lc.debug("Replaced ticket " + replaceTicket);
                    }
                    req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_VOID, EventVoid.getSingleVoidInstance());
                } else {
                    if (lc.getLogLevel() >= LogChannel.DEBUG) {
                        lc.debug("Replaced ticket " + replaceTicket + ", ticket: " + ticket);
                    }
                    if (ticket instanceof QueueTicket) {
                        req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_QUEUETICKET, ticket);
                    } else {
                        req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_SMSCTICKET, ticket);
                    }
                }
            } else {
                requestListener.replace(replaceTicket, msg, null);
                if (lc.getLogLevel() >= LogChannel.DEBUG) {
                    lc.debug("Replaced ticket " + replaceTicket);
                }
                req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_VOID, EventVoid.getSingleVoidInstance());
            }
        } catch (Exception e) {
            lc.exception("Error replacing ticket " + replaceTicket, e);
            req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_THROWABLE, e);
        }
        try {
            con.writeEvent(eventFlowHandler, req);
        } catch (Exception e) {
            lc.exception("Error returning response " + req + " to client", e);
        }
    }

    /**
     * Binds or unbinds an inbound queue for this connection. Only BindException is turned into a
     * throwable response; on success the client gets a void response.
     */
    protected void bindUnbind(Connection con, EventOpBindUnbind event) {
        String queueName = event.getQueueName();

        EventBase req = null;
        Object previous = null;
        try {
            if (event.bind()) {
                // The mapping is put before the gateway bind, so it already exists when bind
                // returns. On BindException the mapping it replaced is put back.
                previous = queueBindings.put(queueName, con);
                requestListener.bind(queueName, gatewayClientListener,
                                     con.getConnection().getAuthenticatedName(),
                                     event.force());
                lc.info("Account " + con.getConnection().getAuthenticatedName() + " bound to inbound queue " + queueName);
            } else {
                // The gateway unbind runs first, and the mapping is removed only after it
                // succeeds, so a failed unbind keeps routing messages to this connection.
                requestListener.unbind(queueName, gatewayClientListener);
                lc.info("Account " + con.getConnection().getAuthenticatedName() + " unbound from inbound queue " + queueName);
                queueBindings.remove(queueName);
            }
            req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_VOID, EventVoid.getSingleVoidInstance());
        } catch (BindException e) {
            if (event.bind()) {
                lc.exception("Error binding to inbound queue " + queueName, e);
                // Example: connection A owns queue Q, connection B binds Q, and put returns A; if
                // the gateway bind then fails, Q points at A again. With no earlier owner, the new
                // entry is simply removed.
                if (previous == null) {
                    queueBindings.remove(queueName);
                } else {
                    queueBindings.put(queueName, previous);
                }
            } else {
                lc.exception("Error unbinding from inbound queue " + queueName, e);
            }
            req = new EventGenericResponse(event.getTicket().getID().longValue(), EventCodes.CODE_THROWABLE, e);
        }
        try {
            con.writeEvent(eventFlowHandler, req);
        } catch (Exception e) {
            lc.exception("Error returning response " + req + " to client", e);
        }
    }

    /**
     * Wraps each accepted socket, with this object as its event receiver and the configured number
     * of delivery threads, and files it by session ID.
     */
    public void newConnection(RDPConnection connection) {
        // The lock keeps the size in the log line consistent with the put just made, and matches
        // the locking in the CLOSED handling of connectionEvent.
        synchronized (connections) {
            Connection con = new Connection(connection, this, logWrapper, asyncDeliveryThreads);
            connections.put(con.getSessionID(), con);
            lc.info("New connection received, now " + connections.size() + " connection(s): " + connection);
        }
    }

    /**
     * Only CLOSED events change state; other codes are logged at debug level and otherwise
     * ignored.
     */
    public void connectionEvent(RDPConnectionEvent event) {
        if (lc.getLogLevel() >= LogChannel.DEBUG) {
            lc.debug("Connection Event: " + event);
        }
        switch (event.getEventCode()) {
            // connection closed
            case RDPConnectionEvent.CLOSED:
                synchronized (connections) {
                    boolean removed = false;
                    // The event carries the raw connection rather than a session ID, so each
                    // wrapper's RDPConnection is compared by identity and the first match is
                    // removed. queueBindings is not changed here.
                    for (Iterator i = connections.values().iterator(); i.hasNext();) {
                        Connection con = (Connection) i.next();
                        if (con.getConnection() == event.getConnection()) {
                            i.remove();
                            removed = true;
                            break;
                        }
                    }
                    if (!removed) {
                        lc.warn("Did not find connection in list");
                    }
                    lc.info("Connection lost, now " + connections.size() + " connection(s): " + event.getConnection());
                }
                break;
        }
    }

    public boolean isEventBufferingInterface() {
        return false;
    }
}

package calsavan.sms.clients;

import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.SMListener;
import calsavan.sms.gateway.server.AuthRequestListener;
import calsavan.sms.gateway.server.ClientListenerStats;
import calsavan.sms.gateway.server.RequestListener;
import calsavan.sms.gateway.server.SupervisorFace;
import calsavan.sms.gateway.server.acct.Account;
import calsavan.util.ParsingProperties;
import calsavan.util.Property;
import calsavan.util.log.FileLogChannel;
import calsavan.util.log.Log;
import calsavan.util.log.LogChannel;

import java.util.Vector;

/**
 * Base of the gateway's client listeners: the plug-ins that the gateway loads and inits, which
 * pass their clients' requests to the gateway's request listener and get the gateway's events
 * (SMListener) for them. Subclasses provide the events and their own start.
 */
public abstract class BaseClientListener implements SMListener {
    /** The listener's kind, set by the subclass; it names the log file and the log channel. */
    protected String application;
    protected LogChannel lc;
    protected ParsingProperties properties;
    protected RequestListener requestListener;
    protected ClientListenerStats clientListenerStats;
    /** The listener that the gateway reports this listener's events to. */
    protected SMListener gatewayClientListener;

    private SupervisorFace face;
    private String name;

    /**
     * Keeps the gateway's request listener, the supervisor's face, the settings and the name the
     * gateway knows this listener by. Until setupLogging runs, lc writes to standard error.
     */
    public void init(RequestListener requestListener, SupervisorFace face, ParsingProperties props, String name) throws Exception {
        this.requestListener = requestListener;
        this.face = face;
        this.properties = props;
        this.name = name;
        lc = new LogChannel(application != null ? application : name);
        clientListenerStats = new ClientListenerStats();
        gatewayClientListener = this;
    }

    /**
     * Makes lc a FileLogChannel on logFile + ".log", archived as the settings say, at level
     * logLevel, and registers it under application.
     */
    protected void setupLogging(String logFile, String application) throws Exception {
        String fileName = logFile + ".log";
        LogChannel channel;
        if (properties.getBoolean("enableArchiving", true)) {
            String firstArchive = properties.getString("firstArchive", "00:00");
            // "0" archives one interval after the start instead of at a time of day.
            if (firstArchive.compareTo("0") == 0) {
                firstArchive = null;
            }
            channel = new FileLogChannel(application, fileName, firstArchive,
                                         properties.getString("archiveInterval", "1440"),
                                         properties.getInteger("maxArchives", 7));
        } else {
            channel = new FileLogChannel(application, fileName);
        }
        channel.setLogLevel(properties.getInteger("logLevel", LogChannel.INFO));
        lc = channel;
        Log.addLogChannel(application, lc);
    }

    /**
     * The base holds nothing to release; lc stays usable for the subclass's last lines.
     */
    public void shutdown() throws Exception {
    }

    /**
     * A new list of the settings that the base reads.
     */
    public static Vector getSettableProperties() {
        Vector props = new Vector();
        props.addElement(new Property("logLevel", "50", "Log level: 10 fatal, 30 error, 40 warn, 50 info, 60 debug", 1, Property.MO.MANDATORY, 0, 100, Property.BA.BASIC));
        props.addElement(new Property("enableArchiving", "true", "Archive the log files at set times", 1, Property.MO.MANDATORY, Property.BA.ADVANCED));
        props.addElement(new Property("firstArchive", "00:00", "Time of day (HH:mm) of the first archiving; 0 for one interval after the start", 0, Property.MO.OPTIONAL, Property.BA.ADVANCED));
        props.addElement(new Property("archiveInterval", "1440", "Minutes between two archivings", 1, Property.MO.MANDATORY, 1, Integer.MAX_VALUE, Property.BA.ADVANCED));
        props.addElement(new Property("maxArchives", "7", "Number of archived log files kept", 1, Property.MO.MANDATORY, 1, Integer.MAX_VALUE, Property.BA.ADVANCED));
        return props;
    }

    public ClientListenerStats getClientListenerStats() {
        return clientListenerStats;
    }

    public String getHostingAppName() {
        return face.getHostingAppName();
    }

    /**
     * Tells the supervisor this listener's new state: 2 running, 4 stopped or failed.
     */
    protected void setState(int state) {
        face.stateChanged(name, state);
    }

    /**
     * The billing id of the gateway's account of that name, or null if there is no such account.
     */
    protected String getAccountBillingId(String account) {
        Account acct = ((AuthRequestListener) requestListener).getAccountFor(account);
        return acct == null ? null : acct.getBillingId();
    }

    /**
     * Stamps this listener's name on the message's meta (key "interfaceName"), so the gateway
     * knows which listener the message came through.
     */
    protected void setInterfaceMetadata(Message msg) {
        msg.setMeta("interfaceName", name);
    }
}

/*
 * Stand-in for the SMS gateway server (not rebuilt here): a host that loads one client listener
 * the way the server does, keeps the accounts of its settings file, queues the messages submitted
 * to it and "delivers" each one after a delay, to the listener bound to the queue named by its
 * destination address, reporting the outcome to the submitter.
 *
 * Start: java -cp target/classes calsavan.sms.gateway.server.StandInGateway stubs/gateway.properties
 * then type "stats" or "shutdown".
 */
package calsavan.sms.gateway.server;

import calsavan.sms.clients.BaseClientListener;
import calsavan.sms.gateway.BindException;
import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.MessageEvent;
import calsavan.sms.gateway.QueueException;
import calsavan.sms.gateway.QueueTicket;
import calsavan.sms.gateway.SMListener;
import calsavan.sms.gateway.StatusEvent;
import calsavan.sms.gateway.Ticket;
import calsavan.sms.gateway.server.acct.Account;
import calsavan.util.ParsingProperties;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInGateway implements AuthRequestListener, SupervisorFace
{
    /** A message waiting for its delivery, and who gets its status. */
    private static class Queued
    {
        final QueueTicket ticket;
        final SMListener statusListener;

        Queued(QueueTicket ticket, SMListener statusListener)
        {
            this.ticket = ticket;
            this.statusListener = statusListener;
        }
    }

    /** The listener and the account that hold an inbound queue. */
    private static class Binding
    {
        final SMListener listener;
        final String accountName;

        Binding(SMListener listener, String accountName)
        {
            this.listener = listener;
            this.accountName = accountName;
        }
    }

    private final ParsingProperties props;
    private final long deliveryDelay;
    private final ScheduledExecutorService deliverer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "StandInGateway delivery");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Queued> queued = new HashMap<>();
    private final Map<String, Binding> bindings = new HashMap<>();
    private long lastTicketId;
    private volatile int lastState;
    private final BaseClientListener hostedListener;

    /**
     * Creates the listener named by listener.class and inits it with these settings under the name
     * listener.name, as the server would.
     */
    public StandInGateway(ParsingProperties props) throws Exception
    {
        this.props = props;
        deliveryDelay = props.getInteger("deliveryDelay", 1000);
        Class<?> cls = Class.forName(props.getString("listener.class").trim());
        hostedListener = (BaseClientListener) cls.getDeclaredConstructor().newInstance();
        hostedListener.init(this, this, props, props.getString("listener.name", cls.getSimpleName()));
    }

    public BaseClientListener getListener()
    {
        return hostedListener;
    }

    /**
     * The state the listener last reported (2 running, 4 stopped or failed), 0 before any.
     */
    public int getLastState()
    {
        return lastState;
    }

    public String getHostingAppName()
    {
        return "StandInGateway";
    }

    public void stateChanged(String listenerName, int state)
    {
        lastState = state;
        System.out.println("Listener " + listenerName + " is now in state " + state
                           + (state == 2 ? " (running)" : state == 4 ? " (stopped)" : ""));
    }

    public Account getAccountFor(String accountName)
    {
        if (accountName == null) {
            return null;
        }
        String key = "account." + accountName + ".";
        String password = props.getString(key + "password");
        if (password == null) {
            return null;
        }
        return new Account(password, props.getBoolean(key + "active", false), props.getString(key + "billingId"));
    }

    public synchronized Ticket submit(Message msg, SMListener clientListener, SMListener statusListener) throws QueueException
    {
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        QueueTicket ticket = new QueueTicket(String.valueOf(++lastTicketId), msg, timeStamp);
        queue(new Queued(ticket, statusListener));
        return ticket;
    }

    public synchronized Ticket cancel(Ticket ticket, SMListener clientListener) throws QueueException
    {
        Queued q = find(ticket);
        queued.remove(q.ticket.getID());
        return q.ticket;
    }

    /**
     * Puts msg in the place of the queued message under the same ticket id; statusListener gets
     * its status. Its delivery delay starts again.
     */
    public synchronized Ticket replace(Ticket ticket, Message msg, SMListener statusListener) throws QueueException
    {
        Queued old = find(ticket);
        QueueTicket replaced = new QueueTicket(old.ticket.getID(), msg, old.ticket.getTimeStamp());
        queue(new Queued(replaced, statusListener));
        return replaced;
    }

    public synchronized void bind(String queueName, SMListener listener, String accountName, boolean force) throws BindException
    {
        Binding b = bindings.get(queueName);
        if (b != null && !force && (b.listener != listener || !Objects.equals(b.accountName, accountName))) {
            throw new BindException("Queue " + queueName + " is bound to account " + b.accountName + " by another client");
        }
        bindings.put(queueName, new Binding(listener, accountName));
    }

    public synchronized void unbind(String queueName, SMListener listener) throws BindException
    {
        Binding b = bindings.get(queueName);
        if (b == null || b.listener != listener) {
            throw new BindException("Queue " + queueName + " is not bound to this listener");
        }
        bindings.remove(queueName);
    }

    private Queued find(Ticket ticket) throws QueueException
    {
        if (!(ticket instanceof QueueTicket)) {
            throw new QueueException("Not a queue ticket: " + ticket);
        }
        String id = ((QueueTicket) ticket).getID();
        Queued q = queued.get(id);
        if (q == null) {
            throw new QueueException("No message waiting under ticket " + id + " (delivered, cancelled or unknown)");
        }
        return q;
    }

    private void queue(Queued q)
    {
        queued.put(q.ticket.getID(), q);
        deliverer.schedule(() -> deliver(q), deliveryDelay, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the delivery thread, without the lock, since the listeners may call back in.
     */
    private void deliver(Queued q)
    {
        String id = q.ticket.getID();
        Binding b;
        synchronized (this) {
            // Cancelled, or replaced by another entry under the same id.
            if (queued.get(id) != q) {
                return;
            }
            queued.remove(id);
            b = bindings.get(q.ticket.getMessage().getDestAddr());
        }
        StatusEvent status;
        try {
            if (b != null) {
                MessageEvent ev = new MessageEvent(q.ticket.getMessage(), q.ticket.getMessage().getDestAddr());
                ev.setTicket(q.ticket);
                b.listener.messageEvent(ev);
            }
            status = new StatusEvent(q.ticket, StatusEvent.S_DELIVERED);
        } catch (Exception e) {
            status = new StatusEvent(q.ticket, StatusEvent.S_FAILED, e.getMessage());
        }
        System.out.println("Ticket " + id + ": " + status.getCodeString(status.getResultCode())
                           + (status.getFailureMessage() != null ? ": " + status.getFailureMessage() : ""));
        if (q.statusListener != null) {
            try {
                q.statusListener.statusEvent(status);
            } catch (Exception e) {
                System.out.println("Ticket " + id + ": status event not taken: " + e);
            }
        }
    }

    private void printStats()
    {
        ClientListenerStats stats = hostedListener.getClientListenerStats();
        System.out.println(String.join(" | ", stats.getStatsTableHeaderRow()));
        for (String[] row : stats.getStatsTable()) {
            System.out.println(String.join(" | ", row));
        }
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 1) {
            System.err.println("Usage: java -cp target/classes calsavan.sms.gateway.server.StandInGateway <settings file>");
            System.exit(2);
        }
        ParsingProperties props = new ParsingProperties();
        try (InputStream in = new FileInputStream(args[0])) {
            props.load(in);
        }
        StandInGateway gateway = new StandInGateway(props);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null;) {
            line = line.trim();
            if (line.equals("stats")) {
                gateway.printStats();
            } else if (line.equals("shutdown")) {
                int rc = 0;
                try {
                    gateway.hostedListener.shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                    rc = 1;
                }
                System.exit(rc);
            } else if (line.length() > 0) {
                System.out.println("Commands: stats, shutdown");
            }
        }
        // End of input: go on serving until the process is stopped (join on oneself never ends).
        Thread.currentThread().join();
    }
}

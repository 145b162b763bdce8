package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPConnection;
import calsavan.rdp.RDPConnectionClosedException;
import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPLog;
import calsavan.rdp.RDPOutboundBufferFullException;
import calsavan.rdp.RDPTicketCollector;
import calsavan.sms.clients.proxylistener.events.EventBase;
import calsavan.util.GenericUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The class which encapsulates this server's connection to a client.
 */
public class Connection {

	private RDPConnection connection;

	private EventReceiver eventReceiver;

	private Vector freeDeliveryThreads = new Vector();

	private String sessionID;
	private RDPLog log;

	private boolean running = true;

	private long connectionOpened = 0;

	/**
	 * Creates a new Connection.
	 *
	 * @param connection The RDPConnection
	 * @param eventReceiver The event receiver who will receive all events.
	 * @param log The log channel to be used when logging
	 * @param asyncDeliveryThreads The number of threads to provide to deliver asynchronous
	 * events
	 */
	public Connection(RDPConnection connection, EventReceiver eventReceiver, RDPLog log, int asyncDeliveryThreads) {
		this.connection = connection;
		this.eventReceiver = eventReceiver;
		this.sessionID = new StringBuffer().append(GenericUtils.genRandomAlphabeticString(10))
								.append(String.valueOf(System.currentTimeMillis()))
								.toString();
		this.log = log;

		connectionOpened = System.currentTimeMillis();

		new EventReader(this,this).start();

		for (int i = 0; i < asyncDeliveryThreads; i++) {
			new EventDeliverer(this,this).start();
		}

	}

	/**
	 * Obtains a human-readable string containing the date and time
	 * of when this connection was opened.
	 *
	 * @return The human-readable string containing the date and time
	 * of when this connection was opened
	 */
	public String getTimeOpened() {
		if (connectionOpened == 0) {
			return null;
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd 'at' hh:mm:ss a zzz");
		Date d = new Date(connectionOpened);
		return formatter.format(d);
	}

	/**
	 * Obtains this Connection's connection to the client.
	 *
	 * @return The connection to the client.
	 */
	public RDPConnection getConnection() {
		return connection;
	}

	/**
	 * Obtains the session ID (ID of this instance of this
	 * client connection). The session ID is made up of a bunch
	 * of random characters and a time stamp to make sure that when
	 * you reconnect, you're not the same connection you were
	 * previously (but will look the same).
	 *
	 * @return The session ID
	 */
	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Writes the supplied event to the connection.
	 *
	 * @param tc The ticket collector
	 * @param event The event to write
	 * @throws RDPConnectionClosedException thrown if the connection
	 * was closed unintentionally while writing the event
	 */
	public void writeEvent(RDPTicketCollector tc, EventBase event) throws RDPConnectionClosedException {
		event.setConnectionSessionID(sessionID);

		boolean sent = false;
		while (!sent) {
			try {
				log.info(new StringBuffer().append("Reader thread: Writing event: ")
									.append(" ")
									.append(event)
									.toString());
				connection.writeEvent(tc,event);
				sent = true;
			} catch (RDPOutboundBufferFullException e) {
				log.warn("Reader thread: Outbound buffer full - waiting...");
				try { Thread.sleep(1000); } catch (InterruptedException ie) { }
			}
		}

		
	}

	/**
	 * Closes this connection.
	 */
	public void close() {
		connection.close();
		running = false;
	}

	
	class EventReader extends Thread {
		Connection parent;
		private final Connection owner;
		public EventReader(Connection owner, Connection parent) {
			this.owner = owner;
			this.parent = parent;
		}

		public void run() {
			owner.log.finest("Reader thread: Starting");

			try {
				while (owner.running) {
					try {
						owner.log.finest("Reader thread: Reading event...");
						RDPEvent event = owner.connection.readEvent();
						owner.log.finest(new StringBuffer().append("Reader thread: Received event: ")
											.append(event)
											.toString());

						while (owner.running && owner.freeDeliveryThreads.size() == 0) {
							owner.log.finest("Reader thread: Waiting for a free delivery thread");
							synchronized (owner.freeDeliveryThreads) {
								owner.freeDeliveryThreads.wait(500);
							}
						}
						if (owner.running) {
							EventDeliverer deliverer = (EventDeliverer)owner.freeDeliveryThreads.remove(0);

							owner.log.finest(new StringBuffer().append("Reader thread: Instructing deliverer thread ")
												.append(deliverer)
												.append(" to deliver event")
												.toString());

							deliverer.deliverEvent(event);
						}
					} catch (RDPConnectionClosedException ce) {

						owner.running = false;
						owner.log.info("Reader thread: Connection closed ",ce);
					}
				}
			} catch (Throwable t) {
				owner.log.error("Reader thread: Error!",t);
				// Nothing reads this connection any more, so it is closed.
				owner.close();
			}
			owner.log.info("Reader thread: Stopped");
		}

	}

	class EventDeliverer extends Thread {
		Connection parent;

		RDPEvent event;

		private final Connection owner;

		public EventDeliverer(Connection owner, Connection parent) {
			this.owner = owner;
			this.parent = parent;
		}

		public void run() {
			owner.log.finest("Deliverer thread: Starting");
			try {
				while (owner.running) {
					owner.log.finest("Deliverer thread: Free to deliver event");
					owner.freeDeliveryThreads.add(this);
					synchronized(owner.freeDeliveryThreads) {
						owner.freeDeliveryThreads.notify();
					}

					synchronized(this) {
						while (owner.running && event == null) {
							owner.log.finest("Deliverer thread: Waiting for event...");
							wait(10000);
						}
					}
					if (event != null) {
						owner.log.finest(new StringBuffer().append("Deliverer thread: Delivering event: ")
											.append(event)
											.toString());

						((EventBase)event).setConnectionSessionID(owner.sessionID);
						owner.eventReceiver.eventReceived(parent,event);

						event = null;
					}
				}
			} catch (Throwable t) {
				owner.log.error("Deliverer thread: Error!", t);
			}
			owner.log.info("Deliverer thread: Stopped");
		}

		protected void deliverEvent(RDPEvent event) {
			synchronized (this) {
				this.event = event;
				this.notify();
			}
		}

	}
}

/*
 * Adapts a LogChannel to the RDPLog interface. Each level check compares the channel's current
 * level with a LogChannel constant, and each message method forwards to the matching channel
 * method.
 */
package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPLog;
import calsavan.util.log.LogChannel;

/**
 * Wraps a {@link LogChannel} to
 * implement {@link RDPLog}.
 */
public class LogWrapper implements RDPLog {

	private LogChannel lc;

	public LogWrapper(LogChannel lc) {
		this.lc = lc;
	}

	public boolean error() { return(lc.getLogLevel() >= LogChannel.ERROR); }	
	/**
	 * finest, finer and fine all test against DEBUG, so they switch on and off together.
	 */
	public boolean finest() { return(lc.getLogLevel() >= LogChannel.DEBUG); }
	public boolean finer() { return(lc.getLogLevel() >= LogChannel.DEBUG); }
	public boolean fine() { return(lc.getLogLevel() >= LogChannel.DEBUG); }
	public boolean info() { return(lc.getLogLevel() >= LogChannel.INFO); }
	public boolean warn() { return(lc.getLogLevel() >= LogChannel.WARN); }
	public boolean fatal() { return(lc.getLogLevel() >= LogChannel.FATAL); }

	/**
	 * The three fine-grained levels share lc.debug. Every overload taking a Throwable goes to
	 * lc.throwable whatever its level, so the level of such a message is not passed on.
	 */
	public void finest(String msg) { lc.debug(msg); }
	public void finest(String msg, Throwable t) { lc.throwable(msg,t); }
	public void finer(String msg) { lc.debug(msg); }
	public void finer(String msg, Throwable t) { lc.throwable(msg,t); }
	public void fine(String msg) { lc.debug(msg); }
	public void fine(String msg, Throwable t) { lc.throwable(msg,t); }
	public void info(String msg) { lc.info(msg); }
	public void info(String msg, Throwable t) { lc.throwable(msg,t); }
	public void warn(String msg) { lc.warn(msg); }
	public void warn(String msg, Throwable t) { lc.throwable(msg,t); }
	public void error(String msg) { lc.error(msg); }
	public void error(String msg, Throwable t) { lc.throwable(msg,t); }
	public void fatal(String msg) { lc.fatal(msg); }
	public void fatal(String msg, Throwable t) { lc.throwable(msg,t); }

}

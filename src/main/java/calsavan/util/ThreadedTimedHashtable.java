/*
 * Each key's put time is kept in putTimes. A daemon thread per instance calls sweep, which holds
 * the same lock as put and remove and drops old keys from both tables together.
 */
package calsavan.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A Hashtable whose entries expire: a daemon thread sweeps it every sweepSeconds and removes the
 * entries put more than lifetimeSeconds before.
 */
public class ThreadedTimedHashtable extends Hashtable {

	private final Hashtable putTimes = new Hashtable();
	private final long lifetimeMillis;

	public ThreadedTimedHashtable(int sweepSeconds, int lifetimeSeconds) {
		// Multiplying by 1000L keeps the product in long, so a lifetime above 2147483 seconds does
		// not overflow.
		lifetimeMillis = lifetimeSeconds * 1000L;
		Thread sweeper = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(sweepSeconds * 1000L);
				} catch (InterruptedException ignored) {
				}
				sweep();
			}
		}, "ThreadedTimedHashtable sweeper");
		sweeper.setDaemon(true);
		sweeper.start();
	}

	public synchronized Object put(Object key, Object value) {
		// Putting the same key again restarts its lifetime.
		putTimes.put(key, Long.valueOf(System.currentTimeMillis()));
		return super.put(key, value);
	}

	public synchronized Object remove(Object key) {
		putTimes.remove(key);
		return super.remove(key);
	}

	synchronized void sweep() {
		long oldest = System.currentTimeMillis() - lifetimeMillis;
		for (Iterator i = putTimes.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (((Long) entry.getValue()).longValue() <= oldest) {
				// super.remove rather than the override, so during the loop putTimes changes only
				// through its own iterator.
				super.remove(entry.getKey());
				i.remove();
			}
		}
	}
}

package calsavan.sms.gateway;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * MessageType represents the type of a Message object
 * Initialize instances of the MessageType with the short descriptive type string
 *
 */
public class MessageType implements Serializable, Comparable {
	static final long serialVersionUID = -4166341318971811114L;
	/**
	 * Must stay above SMS and MMS, whose constructors register them in this map while the class
	 * initializes.
	 */
	private static HashMap allTypes = new HashMap();
	private String type;
	private int ID;

	private MessageType(String type, int id) {
		this.type = type;
		ID = id;
		allTypes.put(type, this);
	}/*private MessageType(String type,int id)*/

	public String toString() {
		return type;
	}/*public String toString()*/

	/**
	 * Maps a deserialized copy back to the shared constant, so == works. An unknown name fails the
	 * read.
	 */
	private Object readResolve() throws ObjectStreamException {
		Object o = allTypes.get(type);
		if (o == null)
			throw new InvalidObjectException("Type " + type + " has no corresponding instance");
		return o;
	}/*private Object readResolve()*/

	public static final MessageType SMS = new MessageType("SMS", 0);
	public static final MessageType MMS = new MessageType("MMS", 1);

	/**
	 * Iterates over the registry's HashMap values, so the order of SMS and MMS is not defined.
	 */
	public static Iterator iterator() {
		return allTypes.values().iterator();
	}/*public static Iterator iterator()*/

	/**
	 * Orders by name, not by ID, so MMS sorts before SMS. A non-MessageType argument throws
	 * ClassCastException.
	 */
	public int compareTo(Object o) {
		MessageType mt = (MessageType) o;
		return type.compareTo(mt.type);
	}/*public int compareTo(Object o)*/

	public int getID() {
		return ID;
	}/*public int getID()*/

	/**
	 * Return the MessageType corresponding to the provided ID or <code>null</code>.
	 *
	 * @param id The ID to lookup
	 *
	 * @return MessageType, or <code>null</code> if not found.
	 */
	public static MessageType getTypeFromID(int id) {
		// Only IDs 0 and 1 are known; getTypeFromID(2), for example, returns null.
		if (id == SMS.getID())
			return SMS;
		if (id == MMS.getID())
			return MMS;
		return null;
	}/*public static MessageType getTypeFromID(int id)*/
}/*public class MessageType implements Serializable, Comparable*/

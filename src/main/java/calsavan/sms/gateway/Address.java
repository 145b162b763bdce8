package calsavan.sms.gateway;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Address is an encapsulation of general addressing.
 * <p/>
 * Possible addressing types are:
 * <blockquote>
 * <dl>
 * <dt><STRONG>NUMBER</STRONG></dt>
 * <dd>SC specific dialed short code or number or &quot;phone number&quot;</dd>
 * <dt><STRONG>RFC2822</STRONG></dt>
 * <dd>an RFC2822 email address, mosy probably reachable via SMTP<br>
 * email addresses are becomming acceptable in MMS</dd>
 * <dt><STRONG>SHORTCODE</STRONG></dt>
 * <dd>A destination short code hosted by this service provider</dd>
 * </dl>
 * </blockquote>
 */
public class Address implements Serializable {
	/**
	 * Null after the no-argument constructor, and null again if setAddressType(null) is called;
	 * toString then prints "null".
	 */
	private AddressType addressType;
	private boolean displayOnly;
	private String address;

	public static class AddressType implements Serializable {
		static final long serialVersionUID = 3841855079020370885L;
		private String name;
		private int index;
		/**
		 * Must stay declared above the constants: static fields initialize in order, and each
		 * constant's constructor puts itself into this map.
		 */
		private static HashMap lookup = new HashMap();

		private AddressType(String name, int index) {
			this.name = name;
			this.index = index;
			lookup.put(name, this);
		}

		/**
		 * Lookup an AddressType based on the name of the type.
		 *
		 * @param name Name of the type.
		 * @return AddressType for the name.
		 */
		public static AddressType lookup(String name) {
			// Keys are the upper-case constant names, so "number" finds NUMBER. An unknown name
			// returns null; a null name throws NullPointerException.
			return (AddressType) lookup.get(name.toUpperCase());
		}

		/**
		 * @return Integer Index of the type. Useful in Arrays/Collections.
		 */
		public int getIndex() {
			return index;
		}

		/**
		 * @return String Descriptive name of the type.
		 */
		public String toString() {
			return name;
		}

		/**
		 * Swaps a deserialized copy for the shared constant, so == comparisons such as those in
		 * MMSMessage.getRoutingRecipient still match.
		 */
		public Object readResolve() throws ObjectStreamException {
			if (lookup.containsKey(name))
				return lookup(name);
			// A stream naming a type not built here is rejected rather than left as a stray
			// instance.
			throw new InvalidObjectException(("Unknown AddressType type " + name));
		}

		// Index
		public static final int iNUMBER = 0;
		public static final int iRFC2822 = 1;
		public static final int iSHORTCODE = 2;

		/**
		 * SC specific dialed short code or number or &quot;phone number&quot; as String.
		 */
		public static final AddressType NUMBER = new AddressType("NUMBER", iNUMBER);
		/**
		 * RFC2822 email address
		 */
		public static final AddressType RFC2822 = new AddressType("RFC2822", iRFC2822);
		/**
		 * Destination short code
		 */
		public static final AddressType SHORTCODE = new AddressType("SHORTCODE", iSHORTCODE);
	}/*public static class AddressType implements Serializable*/

	/**
	 * Leaves type and address null and displayOnly false until the setters are called.
	 */
	public Address() {
	}

	/**
	 * Construct an Address.
	 *
	 * @param addressType Type of Address.
	 * @param displayOnly Is the Address display only or routable.
	 * @param addressString String representation of the Address.
	 */
	public Address(AddressType addressType, boolean displayOnly, String addressString) {
		this.addressType = addressType;
		this.displayOnly = displayOnly;
		this.address = addressString;
	}

	/**
	 * @return AddressType
	 */
	public AddressType getAddressType() {
		return addressType;
	}

	public void setAddressType(AddressType addressType) {
		this.addressType = addressType;
	}
	/**
	 * @return boolean If the Address display only or routable.
	 */
	public boolean isDisplayOnly() {
		return displayOnly;
	}

	public void setDisplayOnly(boolean displayOnly) {
		this.displayOnly = displayOnly;
	}
	/**
	 * @return String String representation of the Address.
	 */
	public String getAddressString() {
		return address;
	}

	public void setAddressString(String address) {
		this.address = address;
	}
	/**
	 * @return String printable representation of the Address.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Address addressType=").append(getAddressType());
		sb.append(" displayOn=").append(isDisplayOnly());
		sb.append(" address=[").append(getAddressString()).append("]");
		return sb.toString();
	}

	static final long serialVersionUID = -2163563211083872782L;
}

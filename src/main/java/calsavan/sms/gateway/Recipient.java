/*
 * Holds one message recipient: a TO, CC or BCC kind plus an Address. The address accessors pass
 * through to the held Address. Getters read null or false while no Address exists, and each setter
 * creates an empty Address on first use, so the setters may be called in any order.
 */
package calsavan.sms.gateway;

/**
 *
 * A message recipient, with various utility methods
 * that allow a user to set recipients simply.
 *
 */
public class Recipient implements java.io.Serializable {
    static final long serialVersionUID = -6110139369211850282L;

    public Recipient() {}
    public Recipient(RecipientType type, Address address)
    {
        recipientType = type;
        this.address = address;
    }

    public Recipient(RecipientType type, Address.AddressType addressType,
                     boolean displayOnly, String address)
    {
        recipientType = type;
        this.address = new Address(addressType, displayOnly, address);
    }

    public RecipientType getRecipientType() {
        return this.recipientType;
    }
    public void setRecipientType(RecipientType recipientType) {
        this.recipientType = recipientType;
    }

    /**
     * This returns null rather than throwing when no Address has been set yet.
     */
    public Address.AddressType getAddressType()
    {
        if (address == null)
            return null;
        return address.getAddressType();
    }
    
    public void setAddressType(Address.AddressType addressType)
    {
        if (address == null)
            address = new Address();
        address.setAddressType(addressType);
    }
    
    public boolean isDisplayOnly()
    {
        if (address == null)
            return false;
        return address.isDisplayOnly();
    }
    
    public void setDisplayOnly(boolean displayOnly)
    {
        if (address == null)
            address = new Address();
        address.setDisplayOnly(displayOnly);
    }

    public String getAddressString()
    {
        if (address == null)
            return null;
        return address.getAddressString();
    }
    
    public void setAddressString(String addressString)
    {
        if (address == null)
            address = new Address();
        address.setAddressString(addressString);
    }

    /**
     * toString goes through the getters, so a recipient without an address prints null and false
     * instead of throwing.
     */
    public String toString()
    {
        StringBuffer string = new StringBuffer();
        string.append("Recipient type=").append(recipientType);
        string.append(" addressType=").append(getAddressType());
        string.append(" displayOnly=").append(isDisplayOnly());
        string.append(" address=[").append(getAddressString()).append("]");
        return string.toString();
    }

    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }

    private RecipientType recipientType;
    private Address address;

    /**
     * This is a typesafe enumeration of recipient kinds. Each instance puts itself into the shared
     * name map as it is built, and both lookup and deserialisation depend on that map.
     */
    public static class RecipientType implements java.io.Serializable 
    {
        static final long serialVersionUID = 5266454056169264464L;
        
        private String name;
        private int index;
        
        /**
         * This map must stay declared above the TO, CC and BCC constants. Static initialisers run
         * in text order, and those constructors put into the map.
         */
        private static java.util.HashMap lookup = new java.util.HashMap();
        private RecipientType(String n, int i) { name = n; index = i; lookup.put(n,this); }
        /**
         * The argument is upper-cased first, so "cc" finds CC. An unknown name returns null, and a
         * null name throws NullPointerException.
         */
        public static RecipientType lookup(String name) { return (RecipientType)lookup.get(name.toUpperCase()); }
        public int getIndex() { return index; }
        public String toString() { return name; }
        /**
         * A deserialised copy is swapped for the registered instance, so reference comparisons
         * against TO, CC and BCC still hold after serialisation. A name missing from the map fails
         * with InvalidObjectException.
         */
        public Object readResolve()
            throws java.io.ObjectStreamException
        {
            if (lookup.containsKey(name) == true)
                return lookup(name);
            else
                throw new java.io.InvalidObjectException(
                    new StringBuffer().append("Unknown RecipientType type ")
                        .append(name).toString());
        }
        /**
         * These are the index values returned by getIndex for TO, CC and BCC.
         */
        public static final int iTO = 0;
        public static final int iCC = 1;
        public static final int iBCC = 2;
        
        public static final RecipientType TO = new RecipientType("TO", iTO);
        public static final RecipientType CC = new RecipientType("CC", iCC);
        public static final RecipientType BCC = new RecipientType("BCC", iBCC);
    }
}

package calsavan.sms.gateway;

import calsavan.sms.gateway.server.mms.store.MMSStoreEntryID;
import calsavan.sms.gateway.server.mms.store.MMSStoreMessage;
import calsavan.sms.gateway.server.mms.store.MMSStoreMessageHeader;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * MMSMessage provides an object oriented way of looking at an MMS message.
 */
public class MMSMessage extends Message
    {
    static final long serialVersionUID = -7337377744333420775L;
    protected MMSStoreEntryID storeID;
    protected boolean isDeleted = false;
    protected int sizeInBytes;
    protected int bodyPartsCount;
    /**
     * Null until setRecipients is called. getDestCount throws NullPointerException in that state;
     * the other recipient methods check for null.
     */
    protected Recipient[] recipients;
    protected Address senderAddress;

    private String vaspID;
    private String vasID;
    private String serviceCode;
    private String linkedID;

    private MMSMessageClass mmsMessageClass;
    /**
     * Set by the no-argument constructor, and setTimeStamp ignores null, so a constructed message
     * always has a timestamp.
     */
    private Long timeStamp;

    private ReplyCharging replyCharging;
    private Boolean readReply;
    private PriorityType priority;
    private String subject;
    private ChargedParty chargedParty;
    private Boolean distributionIndicator;
    private String content_href;
    private String content_allowAdaptations;

    /**
     * Starts as an empty map so addExtendedHeader works without a prior set. After
     * setExtendedHeaders(null), both addExtendedHeader and clone throw NullPointerException.
     */
    private HashMap extendedHeaders = new HashMap(); // Headers specific to appliaction

    /**
     * Built lazily by getDestAddr and cleared only by setRecipients. Replace the recipients array
     * rather than editing it in place, or getDestAddr keeps returning the old string.
     */
    protected String dstAddrCache = null;

    /**
     * Filled lazily by getSourceAddress and cleared by setSenderAddress.
     */
    protected String sourceAddrCache = null;

    private MMSPartMimeDescriptor[] mimeDescriptors = null;

    public static class PriorityType implements Serializable
        {
        static final long serialVersionUID = -1673913314260958355L;
        private String priority;
        private int index;
        /**
         * Must stay above the constants, which register themselves here while the class
         * initializes.
         */
        private static HashMap lookup = new HashMap();
        private PriorityType(String priority, int index)
            {
            this.priority = priority;
            this.index = index;
            lookup.put(priority, this);
            }/*private PriorityType(String priority, int index)*/

        public static PriorityType lookup(String priority)
            {
            // Case-insensitive, because keys are upper case. An unknown name gives null; a null
            // name throws NullPointerException.
            return (PriorityType) lookup.get(priority.toUpperCase());
            }/*public static PriorityType lookup*/

        public int getIndex()
            {
            return index;
            }/*public int getIndex()*/

        public String toString()
            {
            return priority;
            }/*public String toString()*/

        /**
         * Keeps a single instance per priority name after deserialization, so == comparisons stay
         * valid.
         */
        public Object readResolve() throws ObjectStreamException
            {
            if (lookup.containsKey(priority))
                return lookup(priority);
            throw new InvalidObjectException("Unknown PriorityType type " +
                                                     priority);
            }/*public Object readResolve() throws ObjectStreamException*/

        public static final int iNORMAL = 0;
        public static final int iHIGH = 1;
        public static final int iLOW = 2;
        public static final PriorityType NORMAL = new PriorityType("NORMAL", iNORMAL);
        public static final PriorityType HIGH = new PriorityType("HIGH", iHIGH);
        public static final PriorityType LOW = new PriorityType("LOW", iLOW);
        } /*public static class PriorityType implements Serializable*/


    public static class ChargedParty implements Serializable
        {
        // The internal representation of Charged Party
        static final long serialVersionUID = 5793524101642538805L;
        private String name;
        private int index;
        /**
         * Must stay above the constants, which register themselves here while the class
         * initializes.
         */
        private static HashMap lookup = new HashMap();

        private ChargedParty(String name, int index)
            {
            this.name = name;
            this.index = index;
            lookup.put(name, this);
            }

        public static ChargedParty lookup(String name)
            {
            return (ChargedParty) lookup.get(name.toUpperCase());
            }

        public int getIndex()
            {
            return index;
            }

        public String toString()
            {
            return name;
            }

        /**
         * Keeps a single instance per name after deserialization, so == comparisons stay valid.
         */
        public Object readResolve() throws ObjectStreamException
            {
            if (lookup.containsKey(name))
                return lookup(name);
            throw new InvalidObjectException("Unknown ChargedParty type " +name);
            }/*public Object readResolve() throws ObjectStreamException*/

        public static final int iSENDER = 0;
        public static final int iRECIPIENT = 1;
        public static final int iBOTH = 2;
        public static final int iNEITHER = 3;
        /**
         * The sender of the originating MMS pays for the transaction.
         */
        public static final ChargedParty SENDER = new ChargedParty("SENDER", iSENDER);
        /**
         * The recipient of the originating MMS pays for the transaction.
         * I.e. the party which retrieves the MMS pays for the originating transaction.
         */

        public static final ChargedParty RECIPIENT = new ChargedParty("RECIPIENT", iRECIPIENT);
        /**
         * Both the originator and the recipient participate in the payment.
         * The details are outside the scope of the MMS specifications
         */

        public static final ChargedParty BOTH = new ChargedParty("BOTH", iBOTH);
        /**
         * The transaction is free.
         */

        public static final ChargedParty NEITHER = new ChargedParty("NEITHER", iNEITHER);
        } //end public static class ChargedParty implements Serializable










    public static class MMSMessageClass implements Serializable
        {
        static final long serialVersionUID = -3781538868026226452L;
        private String messageClass;
        private int index;
        /**
         * Must stay above the constants, which register themselves here while the class
         * initializes.
         */
        private static HashMap lookup = new HashMap();

        private MMSMessageClass(String messageClass, int index)
            {
            this.messageClass = messageClass;
            this.index = index;
            lookup.put(messageClass, this);
            }/*private MMSMessageClass(String messageClass, int index)*/

        public static MMSMessageClass lookup(String messageClass)
            {
            // An unknown name returns null, unlike lookup(int), which never returns null.
            return (MMSMessageClass) lookup.get(messageClass.toUpperCase());
            }/*public static MMSMessageClass lookup(String messageClass)*/

        /**
         * Any index outside 0 to 3 falls back to PERSONAL; for example, lookup(7) returns
         * PERSONAL.
         */
        public static MMSMessageClass lookup(int index)
            {
            MMSMessageClass messageClass = null;
            switch (index) {
            case MMSMessageClass.iAUTO:
                messageClass = MMSMessageClass.AUTO;
                break;
            case MMSMessageClass.iINFORMATIONAL:
                messageClass = MMSMessageClass.INFORMATIONAL;
                break;
            case MMSMessageClass.iADVERTISEMENT:
                messageClass = MMSMessageClass.ADVERTISEMENT;
                break;
            case MMSMessageClass.iPERSONAL:
                messageClass = MMSMessageClass.PERSONAL;
                break;
            default:
                messageClass = MMSMessageClass.PERSONAL;
            }/*switch (index)*/
            return(messageClass);
            }/* public static MMSMessageClass lookup(int index)*/

        public int getIndex()
            {
            return index;
            }/*public int getIndex()*/

        public String toString()
            {
            return messageClass;
            }/*public String toString()*/

        public Object readResolve() throws ObjectStreamException
            {

            // Keeps a single instance per class name after deserialization, so == comparisons stay
            // valid.
            if( (lookup.containsKey(messageClass)) )
                {
                return lookup(messageClass);
                }/*if(lookup.containsKey(messageClass))*/

            throw new InvalidObjectException("Unknown MMSMessageClass type " +
                                                     messageClass);
            }/*public Object readResolve() throws ObjectStreamException*/

        public static final int iPERSONAL = 0;
        public static final int iINFORMATIONAL = 1;
        public static final int iADVERTISEMENT = 2;
        public static final int iAUTO = 3;

        public static final MMSMessageClass PERSONAL = new MMSMessageClass("PERSONAL", iPERSONAL);
        public static final MMSMessageClass INFORMATIONAL = new MMSMessageClass("INFORMATIONAL", iINFORMATIONAL);
        public static final MMSMessageClass ADVERTISEMENT = new MMSMessageClass("ADVERTISEMENT", iADVERTISEMENT);
        public static final MMSMessageClass AUTO = new MMSMessageClass("AUTO", iAUTO);
        }/*public static class MMSMessageClass implements Serializable*/

    public static class ReplyCharging implements Serializable
        {
        static final long serialVersionUID = 2753414849047255045L;
        /**
         * Boxed so that null means the value was not given.
         */
        private Integer size;
        private Long deadline;

        public ReplyCharging(Integer size, Long deadline)
            {
            this.size = size;
            this.deadline = deadline;
            }/*public ReplyCharging(Integer size, Long deadline)*/

        public ReplyCharging()
            {
            }/*public ReplyCharging()*/

        public Integer getSize()
            {
            return size;
            }/*public Integer getSize()*/
        public void setSize(Integer size)
            {
            this.size = size;
            }/*public void setSize(Integer size)*/
        public Long getDeadline()
            {
            return deadline;
            }/*public Long getDeadline()*/
        public void setDeadline(Long deadline)
            {
            this.deadline = deadline;
            }/*public void setDeadline(Long deadline)*/

        }/*public static class ReplyCharging implements Serializable*/

    /**
     * Constructs an empty MMSMessage. When you think &quot;empty&quot;
     * think default - I.e. no store entry ID, no source address etc.
     *
     */
    public MMSMessage() throws MessageException
        {
        // first off, change message type
        type = MessageType.MMS;
        // Taken at construction, so every message carries a timestamp even if setTimeStamp is
        // never called.
        timeStamp=new Long(System.currentTimeMillis());
        }//public MMSMessage() throws MessageException

    /**
     * Constructs an MMSMessage for a message retrieved from a store,
     * recording its store entry ID.
     *
     * @param storeMsg The MMS message as returned from the store
     * @param theStoreEntryID The store entry ID of the message
     */
    public MMSMessage(MMSStoreMessage storeMsg, MMSStoreEntryID theStoreEntryID) throws
        MessageException
        {
        // Runs the default constructor first, so the type and timestamp are set. storeMsg itself
        // is not read here.
        this();
        this.storeID = theStoreEntryID;
        }/*public MMSMessage(MMSStoreMessage storeMsg,MMSStoreEntryID theStoreEntryID)*/
    /**
     * Walks the headers of the MMS Store Message without applying them.
     */
    protected void extractHeaders(MMSStoreMessage storeMsg)
        {
        // storeMsg and its header array must both be non-null, or this throws
        // NullPointerException.
        MMSStoreMessageHeader[] headers = storeMsg.getHeaders();
        int size = headers.length;
        for (int i = 0; i < size; i++)
            {
            }
        }/*protected void extractHeaders(MMSStoreMessage storeMsg)*/
    public MMSStoreEntryID getStoreID()
        {
        return storeID;
        }/*public MMSStoreEntryID getStoreID()*/
    public void setStoreID(MMSStoreEntryID storeID)
        {
        this.storeID = storeID;
        }/*public void setStoreID(MMSStoreEntryID storeID)*/

    public int getBodyPartsCount()
        {
        return bodyPartsCount;
        }/*public int getBodyPartsCount()*/

    public void setBodyPartsCount(int bodyPartsCount)
        {
        this.bodyPartsCount=bodyPartsCount;
        }/*public void setBodyPartsCount(int bodyPartsCount)*/

    public Object clone() throws CloneNotSupportedException
        {
        MMSMessage m = (MMSMessage)super.clone();
        // The map is copied, so headers added to the clone do not reach the original. The header
        // values themselves are shared.
        m.extendedHeaders = new HashMap(extendedHeaders);
        if (recipients != null)
            {
            // Only the array is new; the Recipient objects are shared with the original, so
            // changing one shows in both.
            m.recipients = new Recipient[recipients.length];
            for (int i= 0; i<recipients.length; i++)
                {
                m.recipients[i]=recipients[i];
                }
            }
        return m;
        }/*public Object clone() throws CloneNotSupportedException*/
    public int getDestCount()
        {
        // Throws NullPointerException when no recipients have been set.
        return recipients.length;
        }/*public int getDestCount()*/

    public String getVASPID()
        {
        return vaspID;
        }/*public String getVASPID()*/

    public void setVASPID(String vaspID)
        {
        this.vaspID = vaspID;
        }/*public void setVASPID(String vaspID)*/

    public String getVASID()
        {
        return vasID;
        }/*public String getVASID()*/

    public void setVASID(String vasID)
        {
        this.vasID = vasID;
        }/*public void setVASID(String vasID)*/

    public String getServiceCode()
        {
        return serviceCode;
        }/*public String getServiceCode()*/

    public void setServiceCode(String serviceCode)
        {
        this.serviceCode = serviceCode;
        }/*public void setServiceCode(String serviceCode)*/

    public String getLinkedID()
        {
        return linkedID;
        }/*public String getLinkedID()*/

    public void setLinkedID(String linkedID)
        {
        this.linkedID = linkedID;
        }/*public void setLinkedID(String linkedID)*/

    public Long getTimeStamp()
        {
        return timeStamp;
        }/*public Long getTimeStamp()*/

    public void setTimeStamp(Long timeStamp)
        {
        // A null argument is ignored, which keeps the existing timestamp.
        if(timeStamp != null)
            {
            this.timeStamp = timeStamp;
            }/*if(timeStamp != null)*/
        }/*public void setTimeStamp(Long timeStamp)*/

    public Boolean getReadReply()
        {
        return readReply;
        }/*public Boolean getReadReply()*/

    public void setReadReply(Boolean readReply)
        {
        this.readReply = readReply;
        }/*public void setReadReply(Boolean readReply)*/


    public String getSubject()
        {
        // Never returns null; an unset subject reads as an empty string.
        if(subject == null)
            {
            return("");
            }/*if(subject == null)*/
        return subject;
        }/*public String getSubject()*/
    public void setSubject(String subject)
        {
        this.subject = subject;
        }/*public void setSubject(String subject)*/


    public ChargedParty getChargedParty()
        {
        // An unset party reads as SENDER, and setChargedParty(null) restores that default.
        if(chargedParty == null)
            {
            return(ChargedParty.SENDER);
            }/*if(chargedParty == null)*/
        return chargedParty;
        }/*public ChargedParty getChargedParty()*/

    public void setChargedParty(ChargedParty chargedParty)
        {
        this.chargedParty = chargedParty;
        }/*public void setChargedParty(ChargedParty chargedParty)*/


    public Boolean getDistributionIndicator()
        {
        return distributionIndicator;
        }/*public Boolean getDistributionIndicator()*/

    public void setDistributionIndicator(Boolean distributionIndicator)
        {
        this.distributionIndicator = distributionIndicator;
        }/*public void setDistributionIndicator(Boolean distributionIndicator)*/

    public int getSize()
        {
        return(sizeInBytes);
        }/*public int getSize()*/

    public void setSize(int sizeInBytes)
        {
        this.sizeInBytes = sizeInBytes;
        }/*public void setSize(int sizeInBytes)*/

    public MMSMessageClass getMmsMessageClass()
        {
        // An unset class reads as PERSONAL.
        if(mmsMessageClass == null)
            {
            return(MMSMessageClass.PERSONAL);
            }/*if(mmsMessageClass == null)*/
        return mmsMessageClass;
        }/*public MMSMessageClass getMmsMessageClass()*/

    public void setMmsMessageClass(MMSMessageClass mmsMessageClass)
        {
        this.mmsMessageClass = mmsMessageClass;
        }/*public void setMmsMessageClass(MMSMessageClass mmsMessageClass)*/

    public PriorityType getMmsPriority()
        {
        // An unset priority reads as NORMAL.
        if(priority == null)
            {
            return(PriorityType.NORMAL);
            }/*if(priority == null)*/
        return priority;
        }/*public PriorityType getMmsPriority()*/

    public void setMmsPriority(PriorityType priority)
        {
        this.priority = priority;
        }/*public void setMmsPriority(PriorityType priority)*/

    public String getContent_href()
        {
        return content_href;
        }/*public String getContent_href()*/
    public void setContent_href(String content_href)
        {
        this.content_href = content_href;
        }/*public void setContent_href(String content_href)*/

    public String getContent_allowAdaptations()
        {
        return content_allowAdaptations;
        }/*public String getContent_allowAdaptations()*/
    public void setContent_allowAdaptations(String content_allowAdaptations)
        {
        this.content_allowAdaptations = content_allowAdaptations;
        }/*public void setContent_allowAdaptations(String content_allowAdaptations)*/


    /* ====== Recipient/Sender Handling */
    /**
     * MMS is special. It has more than 1 recipient address and a from
     * address which is initialized to "display only" if the sender
     * instructed the MMSC to hide the from address.
     * Both these are of type Address. Thus we can have an array
     * of destinations or the like. In case general routing requires
     * only one address, getRoutingRecipient() must be employed. This
     * determines the address which is to be used for all sending
     * purposes, routing etc. thus it is not allowed to be display
     * only, regardless of type. The designate such an address is, well,
     * arbitrary...
     */
    public void setRecipients(Recipient[] recipients)
        {
        this.recipients = recipients;
        // Clears the cache so the next getDestAddr call rebuilds it from the new array.
        dstAddrCache = null;
        }/*public void setRecipients(Recipient[] recipients)*/
    public Recipient[] getRecipients()
        {
        return(recipients);
        }/*public Recipient[] getRecipients()*/

    /**
     * Retrieve the Address that must be used as recipient address
     * for routing purposes. In case general routing requires only
     * one address, this must be employed.
     * This determines the address which is to be used for all sending
     * purposes, routing etc. thus it is not allowed to be display
     * only, regardless of type. The designate such an address is, well,
     * arbitrary...
     * Return value null indicates that the ONLY address of this
     * message is the from address.
     *
     * @return The designated routing Address or <code>null</code>
     */
    public Address getRoutingRecipient()
        {
        Address addr = null;
        // Returns the first recipient that is not display-only and whose type is NUMBER or
        // SHORTCODE. RFC2822 recipients are skipped. For example, [email, display-only number,
        // number 1234] gives 1234. A null element throws NullPointerException.
        if (recipients == null) return null;
        for (int i=0; i<recipients.length; i++)
            {
            if ( ! recipients[i].isDisplayOnly () )
                {
                addr = recipients[i].getAddress ();
                // Uses identity comparison, which relies on AddressType.readResolve to keep the
                // constants unique.
                if ( ( addr.getAddressType() == Address.AddressType.NUMBER ) ||
                    ( addr.getAddressType() == Address.AddressType.SHORTCODE))
                	{
                    return addr;
                	}
                }
            }
        return null;
		}/*public Address getRoutingRecipient()*/


    /**
     * Return the internal representation of the Extended Headers
     *
     * @return The internal representation of the Extended Headers set in the
     *         MMSMessage.
     */
    public HashMap getExtendedHeaders()
        {
        // Returns the live map, so caller changes alter this message directly.
        return extendedHeaders;
        }/*public HashMap getExtendedHeaders()*/

    /**
     * This will allow you to set the entire internal representaion of Extended Headers
     * for the message.
     *
     * @param extendedHeaders This message should be in the format as generated by a call to
     *        getExtendedHeaders(). This will allow you to set an extendedHeader
     *        for the message.
     */
    public void setExtendedHeaders(HashMap extendedHeaders)
        {
        this.extendedHeaders = extendedHeaders;
        }/*public void setExtendedHeaders(HashMap extendedHeaders)*/

    /**
     * This will allow you to add only part of the Extended Headers for the message,
     *
     */
    public void addExtendedHeader(String headerName, String headerValue)
        {
        extendedHeaders.put(headerName, headerValue);
        }/*public void addExtendedHeader(String headerName, String headerValue)*/


    public ReplyCharging getReplyCharging()
        {
        return replyCharging;
        }/*public ReplyCharging getReplyCharging()*/

    public void setReplyCharging(ReplyCharging replyCharging)
        {
        this.replyCharging = replyCharging;
        }/*public void setReplyCharging(ReplyCharging replyCharging)*/



    public Address getSenderAddress()
        {
        return senderAddress;
        }/*public Address getSenderAddress()*/
    public void setSenderAddress(Address senderAddress)
        {
        this.senderAddress = senderAddress;
        // Must run before getSourceAddress below, or the old cached string would be passed to the
        // superclass. A null address passes null to super.setSrcAddr.
        sourceAddrCache = null;
        // Calls the superclass method directly. Calling this class's setSrcAddr would re-enter
        // setSenderAddress without end.
        super.setSrcAddr(getSourceAddress());
        }/*public void setSenderAddress(Address senderAddress)*/

    /**
     * Get the source address of this Message.
     *
     * @return The string representation of the source address of this message.
     */
    public String getSourceAddress()
        {
        // Returns null when no sender is set; nothing is cached in that case.
        if( (sourceAddrCache == null) && (senderAddress != null) )
            {
            sourceAddrCache = senderAddress.getAddressString();
            }/*if( (sourceAddrCache==null) && (senderAddress != null))*/
        return(sourceAddrCache);
        }/*public String getSourceAddress()*/

    /**
     * A plain source string is wrapped as a routable NUMBER address, so the sender object and the
     * superclass string stay in step.
     */
    public void setSrcAddr(String addr)
        {
        setSenderAddress(new Address(Address.AddressType.NUMBER,false,addr));
        }/*public void setSrcAddr(String addr)*/

    /**
     * Get the destination address of this Message
     *
     * @return If destination address are not set, return null (a reference to Java null value)
     *         Else, return a comma separated concatation of all the destination Address.
     *         Each seperate Address is to be retreived as a String
     *         using its getAddressString() method
     */
    public String getDestAddr()
        {
        // Returns null, not an empty string, when there are no recipients.
        if( (recipients == null) || ( recipients.length == 0) )
            {
            return null;
            }/*if( (recipients == null) || ( recipients.length == 0) )*/

        if (dstAddrCache == null)
            {
            StringBuffer dstAddr = new StringBuffer();
            int size = recipients.length;
            for (int i=0; i< size; i++)
                {
                // Joins recipients with commas and no escaping; for example, "123" and "456" give
                // "123,456".
                if (i != 0)
                    {
                    dstAddr.append(",");
                    }/*if (i != 0)*/
                dstAddr.append(recipients[i].getAddressString());
                }/*for (int i=0; i< size; i++)*/
            dstAddrCache = dstAddr.toString();
            }
        return dstAddrCache;
        }/*public String getDestAddr()*/

    /**
     * Like getRoutingRecipient() in case routing has One to Many addressing.
     * This means routing by MSISDN or Shortcode attributes. This means
     * return exactly those Recipient addresses which do not have their
     * display only attributes turned on.
     * If there are no routable recipient addresses, return a zero length array.
     */
    public Address[] getRoutingAddresses()
        {
        // Never returns null; an empty array means no routable recipients. Unlike
        // getRoutingRecipient, RFC2822 addresses are included here.
        if( (recipients == null) || ( recipients.length == 0) )
            {
            return(new Address[0]);
            }/*if( (recipients == null) || ( recipients.length == 0) )*/

        ArrayList addresses = new ArrayList();
        int size = recipients.length;
        for (int i=0; i< size; i++)
            {
            if( !(recipients[i].isDisplayOnly() ) )
                {
                addresses.add (recipients[i].getAddress());
                }/*if( !(recipients[i].isDisplayOnly() ) )*/
            }/*for (int i=0; i< size; i++)*/

        // Keeps the order the recipients were set in.
        return((Address[]) addresses.toArray(new Address[addresses.size()]));
        }/*public Address[] getRoutingAddresses()*/

    public boolean isDeletedFromStore()
        {
        return isDeleted;
        }/*public boolean isDeletedFromStore()*/
    public void setDeletedFromStore(boolean deleted)
        {
        this.isDeleted = deleted;
        }/*public void setDeletedFromStore(boolean deleted)*/

    public void setMMSPartMimeDescriptors(MMSPartMimeDescriptor[] md)
        {
        mimeDescriptors = md;
        }/*public void setMMSPartMimeDescriptors(MMSPartMimeDescriptor[] md)*/
    public MMSPartMimeDescriptor[] getMMSPartMimeDescriptors()
        {
        return mimeDescriptors;
        }/*public MMSPartMimeDescriptor[] getMMSPartMimeDescriptors()*/

    } //end public class MMSMessage extends Message

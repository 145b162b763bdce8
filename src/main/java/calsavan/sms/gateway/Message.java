/*
 * Holds one short message as the gateway carries it and keeps its body in whichever form it was
 * last given, text or octets. Reads convert to the other form with the charset that the current
 * DCS implies. getAlphabet reads the DCS bits, charset picks from them, and both body getters
 * convert through charset, so the DCS in force at read time decides the conversion, not the one in
 * force when the body was set. Setting a byte body can also rewrite the DCS; the other fields are
 * plain values.
 */
package calsavan.sms.gateway;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * A short message as the gateway queues it: addresses, GSM 03.38 data coding, one body (text or
 * binary), an optional user data header, delivery options and a map of meta values.
 */
public class Message implements Serializable, Cloneable
{
    static final long serialVersionUID = 1L;

    protected MessageType type = MessageType.SMS;

    private String destAddr;
    private int destAddrTON;
    private int destAddrNPI;
    private String srcAddr;
    private int srcAddrTON;
    private int srcAddrNPI;
    private int dcs;
    private int protocolID;
    private int priority;
    private int gatewayPriority;
    private int validityPeriod;
    private boolean registeredDelivery;
    private boolean replyPathValid;
    private Date acceptTime;
    private Date scheduledDeliveryTime;
    private String accountName;
    /**
     * The raw header, its length octet included.
     */
    private byte[] udh;
    /**
     * The body as it was given: text or octets, never both.
     */
    private String textBody;
    private byte[] binaryBody;
    /**
     * Keys and values may be of any type; for the message to serialize, every key and value in it
     * must be Serializable as well.
     */
    private HashMap meta = new HashMap();

    public Message() throws MessageException
    {
    }

    public Message(String destAddr) throws MessageException
    {
        this.destAddr = destAddr;
    }

    public Message(String text, String destAddr) throws MessageException
    {
        this.destAddr = destAddr;
        setMessageBody(text);
    }

    public Message(byte[] body, String destAddr) throws MessageException
    {
        this.destAddr = destAddr;
        setMessageBody(body);
    }

    /**
     * The alphabet that the DCS names, as in GSM 03.38: 0 default, 1 8-bit data, 2 UCS2.
     */
    public int getAlphabet()
    {
        // Example: DCS 0x08 is group 0, so bits 2-3 give (0x08 >> 2) & 3 = 2, UCS2. DCS 0xF4 is
        // group 15, where only bit 2 counts, giving 1. Groups 8 to 13 fall through to 0, and group
        // 14 always yields 2.
        int group = (dcs >> 4) & 0x0F;
        if (group < 8)
            return (dcs >> 2) & 0x03;
        if (group == 0x0F)
            return (dcs >> 2) & 0x01;
        return (group == 0x0E) ? 2 : 0;
    }

    private Charset charset()
    {
        // Only UCS2 decodes as UTF-16BE; the default alphabet and 8-bit data both map one octet to
        // one char through ISO-8859-1, so default-alphabet text is not packed into septets here.
        return (getAlphabet() == 2) ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1;
    }

    public String getMessageBody()
    {
        // A byte body is decoded anew on each call with the current DCS, so changing the DCS
        // afterwards changes the text returned.
        if (binaryBody != null)
            return new String(binaryBody, charset());
        return textBody;
    }

    public void setMessageBody(String text)
    {
        // Clearing the other form leaves exactly one body set, which is how both getters know
        // which form to convert.
        textBody = text;
        binaryBody = null;
    }

    public byte[] getBinaryMessageBody()
    {
        // Text is encoded anew on each call, while a byte body comes back as the stored array
        // itself, so writing into that array changes the message.
        if (textBody != null)
            return textBody.getBytes(charset());
        return binaryBody;
    }

    /**
     * A binary body on a message that still names the default alphabet switches it to 8-bit data.
     */
    public void setMessageBody(byte[] body)
    {
        binaryBody = body;
        textBody = null;
        // Only alphabet 0 is rewritten, and the whole DCS is replaced: 0x00 becomes 0x04, and
        // other bits, such as the class in 0xF0, are lost. A UCS2 DCS like 0x08 is kept, and a DCS
        // set after this call overrides it.
        if (getAlphabet() == 0)
            dcs = 0x04;
    }

    public byte[] getUDH()
    {
        return udh;
    }

    public void setUDH(byte[] udh)
    {
        this.udh = udh;
    }

    public boolean hasUDH()
    {
        // A null header and a zero-length array both count as no header.
        return udh != null && udh.length > 0;
    }

    public int getDCS()
    {
        return dcs;
    }

    public void setDCS(int dcs)
    {
        this.dcs = dcs;
    }

    public String getDestAddr()
    {
        return destAddr;
    }

    public void setDestAddr(String destAddr)
    {
        this.destAddr = destAddr;
    }

    public int getDestAddrTON()
    {
        return destAddrTON;
    }

    public void setDestAddrTON(int ton)
    {
        destAddrTON = ton;
    }

    public int getDestAddrNPI()
    {
        return destAddrNPI;
    }

    public void setDestAddrNPI(int npi)
    {
        destAddrNPI = npi;
    }

    public String getSrcAddr()
    {
        return srcAddr;
    }

    public void setSrcAddr(String srcAddr)
    {
        this.srcAddr = srcAddr;
    }

    public int getSrcAddrTON()
    {
        return srcAddrTON;
    }

    public void setSrcAddrTON(int ton)
    {
        srcAddrTON = ton;
    }

    public int getSrcAddrNPI()
    {
        return srcAddrNPI;
    }

    public void setSrcAddrNPI(int npi)
    {
        srcAddrNPI = npi;
    }

    public int getProtocolID()
    {
        return protocolID;
    }

    public void setProtocolID(int protocolID)
    {
        this.protocolID = protocolID;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public int getGatewayPriority()
    {
        return gatewayPriority;
    }

    public void setGatewayPriority(int gatewayPriority)
    {
        this.gatewayPriority = gatewayPriority;
    }

    public int getValidityPeriod()
    {
        return validityPeriod;
    }

    public void setValidityPeriod(int validityPeriod)
    {
        this.validityPeriod = validityPeriod;
    }

    public boolean isRegisteredDelivery()
    {
        return registeredDelivery;
    }

    public void setRegisteredDelivery(boolean registeredDelivery)
    {
        this.registeredDelivery = registeredDelivery;
    }

    public boolean isReplyPathValid()
    {
        return replyPathValid;
    }

    public void setReplyPathValid(boolean replyPathValid)
    {
        this.replyPathValid = replyPathValid;
    }

    public Date getAcceptTime()
    {
        return acceptTime;
    }

    public void setAcceptTime(Date acceptTime)
    {
        this.acceptTime = acceptTime;
    }

    public Date getScheduledDeliveryTime()
    {
        return scheduledDeliveryTime;
    }

    public void setScheduledDeliveryTime(Date scheduledDeliveryTime)
    {
        this.scheduledDeliveryTime = scheduledDeliveryTime;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public Set getMetaKeys()
    {
        return meta.keySet();
    }

    public Object getMeta(Object key)
    {
        return meta.get(key);
    }

    public void setMeta(Object key, Object value)
    {
        meta.put(key, value);
    }

    /**
     * The clone gets its own meta map; the values in it are shared.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies fields shallowly, so the header and body arrays and the Dates are the
        // same objects in both messages.
        Message m = (Message) super.clone();
        m.meta = new HashMap(meta);
        return m;
    }
}

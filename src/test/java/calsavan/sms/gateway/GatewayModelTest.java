/*
 * Checks gateway model classes: how MMSMessage handles recipients and the sender, how deep its
 * clone copies, status event code names, the dummy message an AlertEvent builds, a protocol id
 * value, and the identity of type-safe enum constants after Java serialization. roundTrip writes
 * an object to an in-memory ObjectOutputStream and reads it back, so the serialization tests pass
 * only if the classes resolve deserialized constants to the existing instances.
 */
package calsavan.sms.gateway;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class GatewayModelTest
{
    /**
     * The object passes only through a byte array, and the result is a new object graph, so
     * assertSame fails for any constant that comes back as a fresh instance.
     */
    static Object roundTrip(Object o) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    static MMSMessage mms() throws Exception
    {
        MMSMessage m = new MMSMessage();
        // Three recipients covering TO, CC and BCC with e-mail, number and short code address
        // types; only the CC number has the boolean argument set.
        m.setRecipients(new Recipient[] {
            new Recipient(Recipient.RecipientType.TO, Address.AddressType.RFC2822, false, "a@b.c"),
            new Recipient(Recipient.RecipientType.CC, Address.AddressType.NUMBER, true, "111"),
            new Recipient(Recipient.RecipientType.BCC, Address.AddressType.SHORTCODE, false, "222") });
        return m;
    }

    @Test
    public void mmsMessageRecipientsSenderAndDestination() throws Exception
    {
        MMSMessage m = mms();
        assertEquals(MessageType.MMS, m.type);
        // The destination address joins every recipient's address string with commas, in array
        // order.
        assertEquals("a@b.c,111,222", m.getDestAddr());
        // the first recipient that is routable and not an e-mail address
        assertEquals("222", m.getRoutingRecipient().getAddressString());
        // Only two of the three recipients count as routing addresses.
        assertEquals(2, m.getRoutingAddresses().length);

        // The plain source address and the sender Address stay in step. Setting the string creates
        // a NUMBER Address, and setting an Address updates the string.
        m.setSrcAddr("333");
        assertEquals("333", m.getSourceAddress());
        assertSame(Address.AddressType.NUMBER, m.getSenderAddress().getAddressType());
        m.setSenderAddress(new Address(Address.AddressType.SHORTCODE, false, "444"));
        assertEquals("444", m.getSrcAddr());

        // Replacing the recipients recomputes the destination address.
        m.setRecipients(new Recipient[] { new Recipient(Recipient.RecipientType.TO, Address.AddressType.NUMBER,
                                                        false, "555") });
        assertEquals("555", m.getDestAddr());
    }

    @Test
    public void mmsCloneHasItsOwnRecipientsAndHeaders() throws Exception
    {
        MMSMessage m = mms();
        m.addExtendedHeader("X-A", "1");
        m.setMeta("k", "v");
        // The clone must not share the recipients array, the extended headers map or the meta data
        // with the original. It must still keep copies of what was set before cloning.
        MMSMessage c = (MMSMessage) m.clone();

        c.getRecipients()[0] = new Recipient(Recipient.RecipientType.TO, Address.AddressType.NUMBER, false, "9");
        c.addExtendedHeader("X-B", "2");
        c.setMeta("k", "w");
        assertEquals("a@b.c", m.getRecipients()[0].getAddressString());
        assertNull(m.getExtendedHeaders().get("X-B"));
        assertEquals("v", m.getMeta("k"));
        assertEquals("1", c.getExtendedHeaders().get("X-A"));
        // The clone's destination is derived from its own, changed, recipients.
        assertEquals("9,111,222", c.getDestAddr());
    }

    @Test
    public void statusEventCodeStrings() throws Exception
    {
        QueueTicket t = new QueueTicket("1", new Message(), "now");
        // Codes 100 to 104 are named by MMSStatusEvent whatever code the event was created with.
        MMSStatusEvent mms = new MMSStatusEvent(t, MMSStatusEvent.S_MMS_MESSAGE_RETRIEVED);
        assertEquals("MMS Message Expired", mms.getCodeString(100));
        assertEquals("MMS Message Retrieved", mms.getCodeString(101));
        assertEquals("MMS Message Rejected", mms.getCodeString(102));
        assertEquals("MMS Message Forwarded", mms.getCodeString(103));
        assertEquals("MMS Message Indeterminate", mms.getCodeString(104));
        // other codes are named by StatusEvent
        assertEquals("Delivered", mms.getCodeString(StatusEvent.S_DELIVERED));
        assertEquals("Failed", new StatusEvent(t, StatusEvent.S_FAILED).getCodeString(StatusEvent.S_FAILED));
    }

    @Test
    public void alertEventDummyMessageCarriesBothAddresses() throws Exception
    {
        // The first address becomes the dummy message's destination and the second its source,
        // each with its TON and NPI as numbers.
        AlertEvent e = new AlertEvent(new MSISDNAddress("111", MSISDNAddress.TON_INTERNATIONAL,
                                                        MSISDNAddress.NPI_ISDN_TELEPHONE_NUMBER),
                                      new MSISDNAddress("222", MSISDNAddress.TON_NATIONAL, MSISDNAddress.NPI_PRIVATE),
                                      null);
        Message m = e.getDummyMessage();
        assertEquals("111", m.getDestAddr());
        assertEquals(1, m.getDestAddrTON());
        assertEquals(1, m.getDestAddrNPI());
        assertEquals("222", m.getSrcAddr());
        assertEquals(2, m.getSrcAddrTON());
        assertEquals(9, m.getSrcAddrNPI());
        // Repeated calls return the same instance, so the dummy message is built only once.
        assertSame(m, e.getDummyMessage());
    }

    @Test
    public void meDataDownloadIsItsGsmProtocolIdentifier()
    {
        // TP-PID 0x00 is a plain short message; ME data download is 0x7D
        assertEquals(0x7D, ProtocolId.MEDataDownload.getId());
    }

    @Test
    public void typeSafeEnumsSurviveSerializationAsTheSameConstants() throws Exception
    {
        Object[] constants = { Address.AddressType.SHORTCODE, Recipient.RecipientType.CC, MessageType.MMS,
                               MMSMessage.PriorityType.HIGH, MMSMessage.ChargedParty.BOTH,
                               MMSMessage.MMSMessageClass.AUTO };
        // assertSame is used because the model code compares these constants by identity, which
        // equal-but-new instances would not satisfy.
        for (Object c : constants)
            assertSame(c, roundTrip(c));

        // getRoutingRecipient compares address types by identity
        MMSMessage m = (MMSMessage) roundTrip(mms());
        // Had the deserialized address types been new instances, the routing choice would no
        // longer find "222".
        assertEquals("222", m.getRoutingRecipient().getAddressString());
        assertSame(MessageType.MMS, m.type);
    }
}

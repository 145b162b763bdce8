/*
 * Tests WAP Push generation. ServiceIndication and ServiceLoading encode their content as a WSP
 * header plus WBXML, replacing common URL parts with tokens. generateMessages then splits the
 * result into Messages that carry a WDP port header. A body too long for one message is segmented,
 * and each header holds a reference number, a segment count and the segment index. The count is
 * one octet, so needing more than 255 segments raises WapPushException. loading builds URLs sized
 * to hit these limits exactly.
 */
package calsavan.sms.wappush;

import static calsavan.TestData.bytes;
import static calsavan.TestData.text;
import static org.junit.Assert.*;

import calsavan.sms.gateway.Message;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class WapPushTest
{
    /**
     * UDH length 6, then element 5 of length 4: destination port 0x0B84 and source port 0x23F0.
     */
    static final byte[] WDP = { 6, 5, 4, 0x0B, (byte) 0x84, 0x23, (byte) 0xF0 };

    @Test
    public void serviceIndicationInOneMessage() throws Exception
    {
        Calendar created = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        created.clear();
        created.set(2004, Calendar.JANUARY, 2, 3, 4, 5);
        ServiceIndication si = new ServiceIndication("4670000", "id1", new URL("http://www.example.com/news"),
                                                     created.getTime(), null,
                                                     ServiceIndication.ACTION_SIGNAL_HIGH, "Hi");
        // A fixed transaction id makes the first body octet known; tests that do not set one
        // expect 0 there.
        si.setTransId(5);
        // dates go out in UTC whatever the JVM's zone
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped only around generation and restored in finally, so other
        // tests keep theirs even if generation throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Message[] m;
        try {
            m = si.generateMessages();
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals(1, m.length);
        assertEquals("4670000", m[0].getDestAddr());
        assertArrayEquals(WDP, m[0].getUDH());
        assertArrayEquals(bytes(5, 6, 1, 0xAE,                  // WSP push, content type SI
                                2, 5, 0x6A, 0, 0x45, 0xC6,      // WBXML 1.2, SI, UTF-8; <si><indication
                                0x0D, 3, "example", 0, 0x85, 3, "news", 0,   // href http://www. .com/
                                0x11, 3, "id1", 0,                           // si-id
                                0x0A, 0xC3, 7, 0x20, 0x04, 0x01, 0x02, 0x03, 0x04, 0x05, // created
                                0x08, 1, 3, "Hi", 0, 1, 1),                  // signal-high
                          m[0].getBinaryMessageBody());
    }

    @Test
    public void infoItemsAreElementsWithAClassAttributeAndText() throws Exception
    {
        ServiceIndication si = new ServiceIndication("4670000");
        si.setHref("http://a.b");
        si.addInfoItem("c", "t");
        byte[] body = si.generateMessages()[0].getBinaryMessageBody();
        // </indication><info><item class="c">t</item></info></si>
        byte[] tail = bytes(1, 0x47, 0xC8, 0x12, 3, "c", 0, 1, 3, "t", 0, 1, 1, 1);
        // Only the trailing octets are compared, leaving the href and header encoding to the other
        // tests.
        assertArrayEquals(tail, Arrays.copyOfRange(body, body.length - tail.length, body.length));
    }

    @Test
    public void serviceLoadingInOneMessage() throws Exception
    {
        Message[] m = new ServiceLoading("4670000", "https://secure.example.org", ServiceLoading.ACTION_CACHE)
            .generateMessages();

        assertEquals(1, m.length);
        assertArrayEquals(WDP, m[0].getUDH());
        assertArrayEquals(bytes(0, 6, 1, 0xB0, 2, 6, 0x6A, 0, 0x85,
                                0x0B, 3, "secure.example", 0, 0x88, 7, 1),   // https://, .org, cache
                          m[0].getBinaryMessageBody());
        // .com/ ends in a slash: a path that ends in .com stays text
        assertArrayEquals(bytes(0, 6, 1, 0xB0, 2, 6, 0x6A, 0, 0x85, 0x09, 3, "a.b/f.com", 0, 1),
                          new ServiceLoading("4670000", "http://a.b/f.com").generateMessages()[0].getBinaryMessageBody());
    }

    @Test
    public void longContentIsSegmentedWithAWDPHeaderEach() throws Exception
    {
        String text = text(200);
        ServiceIndication si = new ServiceIndication("4670000");
        si.setHref("http://www.example.com");
        si.setIndicationText(text);
        // A fixed reference replaces the generated one, so every header can be compared whole.
        si.setWDPReferenceNumber(0x1234);
        Message[] m = si.generateMessages();

        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        assertEquals(2, m.length);
        for (int i = 0; i < m.length; i++) {
            // Each part repeats the port element, then element 8 of length 4 with the two-octet
            // reference 0x1234, the segment count 2 and the index from 1.
            assertArrayEquals(new byte[] { 12, 5, 4, 0x0B, (byte) 0x84, 0x23, (byte) 0xF0,
                                           8, 4, 0x12, 0x34, 2, (byte) (i + 1) }, m[i].getUDH());
            joined.write(m[i].getBinaryMessageBody());
        }
        // 127 body octets plus the 13-octet header make 140.
        assertEquals(127, m[0].getBinaryMessageBody().length);
        // The parts rejoin into the unsegmented body, so segmentation cuts by length only.
        assertArrayEquals(bytes(0, 6, 1, 0xAE, 2, 5, 0x6A, 0, 0x45, 0xC6, 0x0D, 3, "example", 0, 0x85, 1,
                                3, text, 0, 1, 1), joined.toByteArray());
    }

    /** A service loading of exactly n octets: 13 of headers and tokens, the rest of the URL. */
    static Message[] loading(int n) throws Exception
    {
        StringBuilder url = new StringBuilder("http://h/");
        // The seven characters of the scheme are tokenized, so the rest of the URL must equal n -
        // 13; for n = 133 that is 120 characters after the scheme.
        while (url.length() - 7 < n - 13)
            url.append('x');
        return new ServiceLoading("4670000", url.toString()).generateMessages();
    }

    @Test
    public void segmentsStartPast133OctetsAndAreFullUpTo127() throws Exception
    {
        // 133 octets plus the 7-octet port header make 140 and fit one message; 254 = 2 x 127
        // exactly fills two segments.
        assertEquals(1, loading(133).length);
        Message[] two = loading(254);
        assertEquals(2, two.length);
        assertEquals(127, two[1].getBinaryMessageBody().length);
    }

    @Test
    public void refusedPastTheOneOctetSegmentCount() throws Exception
    {
        // 255 x 127 octets fill exactly 255 full segments; one more octet would need a 256th.
        assertEquals(255, loading(255 * 127).length);
        try {
            loading(255 * 127 + 1);
            fail("generated 256 segments");
        } catch (WapPushException expected) {
        }
    }

    @Test
    public void refusedWithAnEmptyDestinationOrAnUnknownAction() throws Exception
    {
        // Refused: an empty and a null destination, action 3 for ServiceLoading and action 5 for
        // ServiceIndication.
        WapPush[] refused = { new ServiceLoading("", "http://a.b"), new ServiceLoading(null, "http://a.b"),
                              new ServiceLoading("4670000", "http://a.b", 3),
                              new ServiceIndication("4670000", null, null, null, null, 5, null) };
        for (WapPush p : refused) {
            try {
                p.generateMessages();
                fail("generated a refused push");
            } catch (WapPushException expected) {
            }
        }
    }
}

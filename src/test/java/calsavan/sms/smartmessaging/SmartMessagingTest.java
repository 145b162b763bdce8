/*
 * Tests the Smart Messaging generators, each of which turns one item into a single Message:
 * ringing tones, logos, icons, pictures, profiles, vCards, vCalendars or OTA browser settings.
 * Every test sets the destination through generate, which also checks that it reached the message.
 * The test then compares the UDH and body against octets built with bits, ota, wsp, parm and
 * TestData.bytes. Binary items go to an application port in a 16-bit port header, and OTA items
 * add a WSP and WBXML prefix. A missing destination or content over the size limit must raise
 * MessageGenerationException.
 */
package calsavan.sms.smartmessaging;

import static calsavan.TestData.bytes;
import static calsavan.TestData.image;
import static org.junit.Assert.*;

import calsavan.sms.gateway.Message;

import org.junit.Test;

public class SmartMessagingTest
{
    static final String DEST = "4670000";

    /** image(w, h) as an OTA bitmap, which marks its black pixel with 1. */
    static OTABitmapEncoder bitmap(int w, int h)
    {
        return new OTABitmapEncoder(image(w, h));
    }

    /** OTA bitmap of bitmap(w, h): info field, width, height, depth, then the pixels. */
    static byte[] ota(int w, int h)
    {
        // Four leading octets plus one bit per pixel, so the black first pixel is the top bit of
        // octet 4; 72x14 gives 4 + 126 = 130 octets.
        byte[] b = new byte[4 + w * h / 8];
        b[1] = (byte) w;
        b[2] = (byte) h;
        b[3] = 1;
        b[4] = (byte) 0x80;
        return b;
    }

    /** Bits written as '0'/'1' (other characters ignored), padded with zeros to whole octets. */
    static byte[] bits(String s)
    {
        // Spaces and other separators are stripped, so the expected streams can be written grouped
        // by field.
        s = s.replaceAll("[^01]", "");
        byte[] b = new byte[(s.length() + 7) / 8];
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == '1')
                b[i / 8] |= 0x80 >> (i % 8);
        return b;
    }

    static Message generate(SmartMessage sm) throws Exception
    {
        sm.setDestAddr(DEST);
        Message m = sm.generateMessage();
        assertEquals(DEST, m.getDestAddr());
        return m;
    }

    static void assertBinary(Message m, int port, byte[] body)
    {
        // Length 6, then element 5 of length 4 holding destination and source ports, each 0x15
        // followed by the port octet.
        assertArrayEquals(new byte[] { 6, 5, 4, 0x15, (byte) port, 0x15, (byte) port }, m.getUDH());
        assertArrayEquals(body, m.getBinaryMessageBody());
    }

    // The RTX tone "Tst:d=8,o=5,b=63:c,16d#6." in the Smart Messaging ringing tone format.
    static final byte[] TONE = bits("00000010 0100101 0 0011101 001"
        + "0011 01010100 01110011 01110100"      // title "Tst"
        + "00000001 000 00 0000 00000011"        // one pattern, A-part, no loop, 3 instructions
        + "001 0001 011 00"                      // c, 1/8 (tempo 63 and 880 Hz are the defaults)
        + "010 10"                               // scale 1760 Hz
        + "001 0100 100 01"                      // d#, 1/16, dotted
        + "00000000");

    @Test
    public void ringingToneFromRTXText() throws Exception
    {
        Message m = generate(new RingingTone(new RingingToneEncoder("Tst:d=8,o=5,b=63:c,16d#6.")));
        assertBinary(m, 0x81, TONE);
        // Binary tones and logos are both expected with data coding scheme 0xF5.
        assertEquals(0xF5, m.getDCS());
    }

    @Test
    public void ringingToneWritesChangedDefaultsAndMelodyControls() throws Exception
    {
        // The header's octave 6, tempo 125 and style s become instructions before the first note,
        // and the later o=5, b=200 and s=n become instructions where they appear, giving 8 in all.
        byte[] tone = new RingingToneEncoder("Tst:d=4,o=6,b=125,s=s:o=5,c,b=200,s=n,p").encode();
        assertArrayEquals(bits("00000010 0100101 0 0011101 001 0011 01010100 01110011 01110100"
            + "00000001 000 00 0000 00001000"     // 8 instructions
            + "100 01110 010 10 011 10"           // tempo 125, scale 1760 Hz, staccato
            + "010 01 001 0001 010 00"            // o=5 takes effect at c: scale 880 Hz, c 1/4
            + "100 10010 011 00"                  // tempo 200, natural
            + "001 0000 010 00"                   // pause, still at 880 Hz
            + "00000000"), tone);
    }

    @Test
    public void operatorLogo() throws Exception
    {
        OperatorLogo logo = new OperatorLogo();
        logo.setOperatorLogo(bitmap(72, 14));
        logo.setCountryCode(640);
        logo.setNetworkCode(33);
        Message m = generate(logo);
        // country 640 and network 33 in BCD, then the bitmap: 140 bytes with the header
        assertBinary(m, 0x82, bytes(0x46, 0xF0, 0x33, ota(72, 14)));
        assertEquals(0xF5, m.getDCS());
    }

    @Test
    public void cliIcon() throws Exception
    {
        CLIIcon icon = new CLIIcon();
        icon.setCLIIcon(bitmap(72, 14));
        // The CLI icon body puts a single 0x30 octet before the bitmap, with no operator codes.
        assertBinary(generate(icon), 0x83, bytes(0x30, ota(72, 14)));
    }

    @Test
    public void bitmapClipsWithinTheImageAndRefusesAClipThatLeavesIt() throws Exception
    {
        OTABitmapEncoder clip = bitmap(16, 8);
        // Clipping the left 8x8 of a 16x8 image keeps the black first pixel, so the result encodes
        // exactly like an 8x8 image.
        clip.clipImage(0, 0, 8, 8);
        assertArrayEquals(ota(8, 8), clip.encode());
        int[][] outside = { { 12, 0, 8, 2 }, { 0, 6, 2, 4 } };   // past the right edge, past the bottom
        // 12 + 8 passes the width of 16, and 6 + 4 passes the height of 8.
        for (int[] c : outside) {
            try {
                bitmap(16, 8).clipImage(c[0], c[1], c[2], c[3]);
                fail("clipped outside the image");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void pictureMessage() throws Exception
    {
        PictureMessage p = new PictureMessage();
        p.setMessageText("Caf\u00e9");
        p.setPicture(bitmap(16, 8));
        // version, then part 0 (text, ISO-8859-1) and part 2 (bitmap), each with a two-octet length
        assertBinary(generate(p), 0x8A, bytes(0x30, 0, 0, 4, "Caf\u00e9", 2, 0, 20, ota(16, 8)));
    }

    @Test
    public void multipartDownloadableProfile() throws Exception
    {
        DownloadableProfile p = new DownloadableProfile();
        p.setProfileName("Hi");
        p.setRingTone(new RingingToneEncoder("Tst:d=8,o=5,b=63:c,16d#6."));
        p.setScreenSaver(bitmap(8, 8));
        // name (4, UTF-16), ringing tone (3) and screen saver (6)
        assertBinary(generate(p), 0x8A, bytes(0x30, 4, 0, 4, "\0H\0i", 3, 0, TONE.length, TONE,
                                              6, 0, 12, ota(8, 8)));
    }

    @Test
    public void businessCard() throws Exception
    {
        BusinessCard card = new BusinessCard();
        card.setName("Ann");
        card.setNumber("+4670000");
        // The card is sent as text: a vCard 2.1 after the //SCKE2 prefix and a space, with CRLF
        // line ends.
        assertEquals("//SCKE2 BEGIN:VCARD\r\nVERSION:2.1\r\nN:Ann\r\nTEL;PREF:+4670000\r\nEND:VCARD\r\n",
                     generate(card).getMessageBody());
    }

    @Test
    public void calendarEntry() throws Exception
    {
        CalendarMessage cal = new CalendarMessage();
        cal.setDescription("Meet");
        cal.setStartTime("20040102T030405Z");
        cal.setEndTime("20040102");
        assertEquals("//SCKE4 BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VTODO\r\nDESCRIPTION:Meet\r\n"
                     + "DTSTART:20040102T030405Z\r\nDTEND:20040102\r\nEND:VTODO\r\nEND:VCALENDAR\r\n",
                     generate(cal).getMessageBody());
    }

    @Test
    public void calendarTimesMustBeDatesWithAnOptionalTime() throws Exception
    {
        // Refused: seven digits, dashes, a time without seconds, a separator other than T, and a
        // suffix other than Z.
        String[] bad = { "2004012", "2004-01-02", "20040102T0304", "20040102X030405", "20040102T030405X" };
        for (String t : bad) {
            try {
                new CalendarMessage().setStartTime(t);
                fail("accepted " + t);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** WSP header of an OTA message: the content type and its lengths, then the WBXML header. */
    static byte[] wsp(String mime) throws Exception
    {
        // The first length, mime + 5, covers 0x1F, its own length octet, the MIME string, its 0
        // terminator and 0x81 0xEA. The inner length, mime + 3, covers the string, terminator and
        // those two octets.
        return bytes(1, 6, mime.length() + 5, 0x1F, mime.length() + 3, mime, 0, 0x81, 0xEA, 1, 1, 0x6A, 0);
    }

    /** A parameter with a string value. */
    static byte[] parm(int name, String value) throws Exception
    {
        // The value is an inline string (0x03) ended by 0, and 1 closes the parameter.
        return bytes(0x87, name, 0x11, 3, value, 0, 1);
    }

    static void assertOTA(Message m, byte[] body)
    {
        // UDH length 11: the port element, then a concatenation element with reference 4, one part
        // in total and part number 1.
        assertArrayEquals(new byte[] { 0x0B, 5, 4, (byte) 0xC3, 0x4F, (byte) 0xC0, 2, 0, 3, 4, 1, 1 }, m.getUDH());
        assertArrayEquals(body, m.getBinaryMessageBody());
    }

    @Test
    public void bookmark() throws Exception
    {
        BookmarkMessage b = new BookmarkMessage();
        b.addBookmark(new OTAMessage.Bookmark("Site", "http://a.b"));
        assertOTA(generate(b), bytes(wsp("application/x-wap-prov.browser-bookmarks"),
                                     0x45, 0xC6, 0x7F, 1, parm(0x15, "Site"), parm(0x17, "http://a.b"), 1, 1));
    }

    @Test
    public void otaBrowserSettings() throws Exception
    {
        OTASettings s = new OTASettings();
        s.setURL("http://wap.a.b");
        s.setName("Net");
        OTASettings.BearerSettings gprs = new OTASettings.BearerSettings();
        gprs.setBearerType(OTASettings.BearerSettings.GPRS);
        gprs.setProxy("10.0.0.1");
        gprs.setProxyType(OTASettings.BearerSettings.IPV4);
        gprs.setPort(OTASettings.BearerSettings.PORT_9201);
        gprs.setAccessPointName("apn");
        s.addBearerSettings(gprs);

        assertOTA(generate(s), bytes(wsp("application/x-wap-prov.browser-settings"), 0x45,
            0xC6, 0x07, 0x11, 3, "http://wap.a.b", 0, 1, 1,                     // URL
            0xC6, 0x06, 1, 0x87, 0x12, 0x49, 1, parm(0x13, "10.0.0.1"),          // ADDRESS: GPRS,
            0x87, 0x16, 0x77, 1, 0x87, 0x14, 0x61, 1, parm(0x1C, "apn"), 1,      // IPv4, port 9201, APN
            0xC6, 0x08, 1, parm(0x15, "Net"), 1,                                 // NAME
            1));
    }

    @Test
    public void refusedWithoutDestination() throws Exception
    {
        BusinessCard card = new BusinessCard();
        card.setName("Ann");
        card.setNumber("1");
        CLIIcon icon = new CLIIcon();
        icon.setCLIIcon(bitmap(8, 8));
        // A text item and a binary item are both refused when setDestAddr was never called.
        for (SmartMessage sm : new SmartMessage[] { card, icon }) {
            try {
                sm.generateMessage();
                fail("generated without destination");
            } catch (MessageGenerationException expected) {
            }
        }
    }

    @Test
    public void refusedOverTheSizeLimit() throws Exception
    {
        // 72x14 fits exactly (see operatorLogo); the strict header's two extra octets do not
        OperatorLogo logo = new OperatorLogo();
        logo.setOperatorLogo(bitmap(72, 14));
        logo.useStrictHeaders(true);
        BusinessCard card = new BusinessCard();
        // A 110-character name pushes the vCard text past the size limit.
        card.setName("12345678901234567890123456789012345678901234567890123456789012345678901234567890"
                     + "123456789012345678901234567890");
        card.setNumber("1");
        for (SmartMessage sm : new SmartMessage[] { logo, card }) {
            try {
                generate(sm);
                fail("generated over the size limit");
            } catch (MessageGenerationException expected) {
                // Only the start of the message is checked, so the sizes it reports are not pinned
                // here.
                assertTrue(expected.getMessage(), expected.getMessage().startsWith("Message size exceeds"));
            }
        }
    }
}

/*
 * Exercises EMSMessage.generateMessages, which turns a list of EMS elements (text, formatting,
 * sounds, images and animations) into SMS Message parts carrying user data headers. Each test
 * builds elements, calls generate or sets options on an EMSMessage first, and compares every
 * part's UDH and body against octets built with TestData.bytes. The expectations fix the split
 * rules. Up to 139 text octets go in one message with no header. Longer content goes in
 * concatenated parts whose header and body together fill at most 140 octets, all sharing one
 * reference key, and each element's header goes in the part that holds its text position. Invalid
 * elements, a missing destination and an empty element list must raise MessageGenerationException.
 */
package calsavan.sms.ems;

import static calsavan.TestData.bytes;
import static calsavan.TestData.image;
import static calsavan.TestData.text;
import static org.junit.Assert.*;

import calsavan.sms.gateway.Message;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class EMSMessageTest
{
    /** Packed pixels of image(w, h): the first bit set, the rest clear. */
    static byte[] pixels(int n)
    {
        byte[] b = new byte[n];
        // 0x80 is the most significant bit, so pixels are expected packed from the high bit down.
        b[0] = (byte) 0x80;
        return b;
    }

    static Message[] generate(MessageElement... elements) throws Exception
    {
        // Every message generated here goes to the same destination, and the elements are wrapped
        // in a resizable ArrayList rather than the fixed-size Arrays.asList view.
        return new EMSMessage("4670000", new ArrayList(Arrays.asList(elements))).generateMessages();
    }

    @Test
    public void plainTextFitsOneMessageWithoutHeader() throws Exception
    {
        Message[] m = generate(new PlainText("Hello"));
        assertEquals(1, m.length);
        assertEquals("Hello", m[0].getMessageBody());
        assertEquals("4670000", m[0].getDestAddr());
        assertFalse(m[0].hasUDH());
    }

    @Test
    public void longTextIsSplitIntoConcatenatedPartsWithOneKey() throws Exception
    {
        // 300 text octets at 134 per part split as 134 + 134 + 32, hence three parts.
        String text = text(300);
        EMSMessage ems = new EMSMessage("4670000");
        ems.add(new PlainText(text));
        ems.setSource("Sender");
        ems.setRegisteredDelivery(true);
        Message[] m = ems.generateMessages();

        assertEquals(3, m.length);
        // The key's value is not fixed, so it is read from octet 3 of the first header, and every
        // part must repeat it.
        byte key = m[0].getUDH()[3];
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < m.length; i++) {
            // Expected header: length 5, then element 0x00 of length 3 holding the key, the total
            // of 3 parts and this part's number counted from 1.
            assertArrayEquals(bytes(5, 0x00, 0x03, key, 3, i + 1), m[i].getUDH());
            assertEquals("Sender", m[i].getSrcAddr());
            assertTrue(m[i].isRegisteredDelivery());
            joined.append(m[i].getMessageBody());
        }
        // Six header octets plus 134 body octets make exactly 140.
        assertEquals(134, m[0].getBinaryMessageBody().length);
        assertEquals(text, joined.toString());
    }

    @Test
    public void textIsSplitOnlyPastTheSingleMessageLimit() throws Exception
    {
        // 139 octets is the largest text sent whole; 140 already splits, as 134 + 6.
        Message[] one = generate(new PlainText(text(139)));
        assertEquals(1, one.length);
        assertFalse(one[0].hasUDH());

        Message[] two = generate(new PlainText(text(140)));
        assertEquals(2, two.length);
        assertEquals(134, two[0].getBinaryMessageBody().length);
        assertEquals(6, two[1].getBinaryMessageBody().length);
    }

    @Test
    public void formattedTextCarriesItsFormatAtItsOffset() throws Exception
    {
        FormatedText f = new FormatedText("cd");
        f.setAlignment(FormatedText.ALIGN_CENTERED);
        f.setSize(FormatedText.SIZE_LARGE);
        f.setBold(true);
        // The formatted "cd" follows "ab", so its format element starts at text offset 2.
        Message[] m = generate(new PlainText("ab"), f);

        assertEquals(1, m.length);
        assertEquals("abcd", m[0].getMessageBody());
        // 0A 03 start=2 length=2, format = centered 0x01 + large 0x04 + bold 0x10
        assertArrayEquals(bytes(5, 0x0A, 3, 2, 2, 0x15), m[0].getUDH());
    }

    @Test
    public void splitFormattedTextGetsAFormatHeaderPerPart() throws Exception
    {
        FormatedText f = new FormatedText(text(200));
        f.setItalic(true);
        f.setSize(FormatedText.SIZE_SMALL);
        Message[] m = generate(f);

        assertEquals(2, m.length);
        byte key = m[0].getUDH()[3];
        // 134 less the 5-byte format header leaves 129 text bytes in the first part
        int[] lengths = { 129, 71 };
        // Each part restarts the format at offset 0 with the length of the text that part carries,
        // so formatting survives the split.
        for (int i = 0; i < 2; i++) {
            // default alignment 0x03 + small 0x08 + italic 0x20
            assertArrayEquals(bytes(10, 0, 3, key, 2, i + 1, 0x0A, 3, 0, lengths[i], 0x2B), m[i].getUDH());
            assertEquals(lengths[i], m[i].getBinaryMessageBody().length);
        }
    }

    @Test
    public void predefinedSoundAndAnimationSitAtTheTextPosition() throws Exception
    {
        // Both elements follow "Hi", so each header entry holds its element id, length 2, position
        // 2 and the chosen sound or animation value.
        Message[] m = generate(new PlainText("Hi"), new PredefinedSound(PredefinedSound.DING),
                               new PredefinedAnimation(PredefinedAnimation.WOW));
        assertEquals(1, m.length);
        assertEquals("Hi", m[0].getMessageBody());
        assertArrayEquals(bytes(8, 0x0B, 2, 2, 2, 0x0D, 2, 2, 4), m[0].getUDH());
    }

    @Test
    public void headerOnlyMessageIsPaddedWithASpaceUnlessPaddingIsOff() throws Exception
    {
        // A part with headers but no text gets a single space as its body by default; with padding
        // off the body stays null and the sound sits at position 0.
        assertEquals(" ", generate(new PredefinedSound(PredefinedSound.CLAPS))[0].getMessageBody());

        EMSMessage ems = new EMSMessage("4670000");
        ems.add(new PredefinedSound(PredefinedSound.CLAPS));
        ems.setPadded(false);
        Message m = ems.generateMessages()[0];
        assertNull(m.getMessageBody());
        assertArrayEquals(bytes(4, 0x0B, 2, 0, 6), m.getUDH());
    }

    @Test
    public void userDefinedSoundCarriesItsIMelodyText() throws Exception
    {
        UserDefinedSound s = new UserDefinedSound("c2d2e2");
        s.setName("Tune");
        s.setBeat(120);
        s.setVolume(8);
        // Expected iMelody text: fixed opening lines, then name, beat, volume with a V prefix and
        // the melody, each line ended by CRLF.
        String melody = "BEGIN:IMELODY\r\nVERSION:1.0\r\nFORMAT:CLASS1.0\r\nNAME:Tune\r\nBEAT:120\r\n"
                        + "VOLUME:V8\r\nMELODY:c2d2e2\r\nEND:IMELODY\r\n";
        Message[] m = generate(s);
        // The UDH length is the melody plus three octets: element id, element length (the melody
        // plus the position octet) and position 0.
        assertArrayEquals(bytes(melody.length() + 3, 0x0C, melody.length() + 1, 0, melody), m[0].getUDH());
    }

    @Test
    public void userDefinedImagesPackOneBitPerPixelWithBlackSet() throws Exception
    {
        // Sizes follow one bit per pixel: 16x16 is 32 octets and 32x32 is 128. A 24x4 variable
        // image is 3 octets wide, so 12 pixel octets, and its length 15 adds position, width and
        // height. An 8x8 tiny image takes 8 octets, with length 11.
        Object[][] cases = {
            { new SmallImage(image(16, 16)), bytes(0x11, 33, 0), pixels(32) },
            { new LargeImage(image(32, 32)), bytes(0x10, 129, 0), pixels(128) },
            // variable picture: position, width in octets, height in pixels
            { new VariableImage(image(24, 4)), bytes(0x12, 15, 0, 3, 4), pixels(12) },
            { new TinyImage(image(8, 8)), bytes(0x12, 11, 0, 1, 8), pixels(8) },
        };
        for (Object[] c : cases) {
            // The element prefix and its pixels are joined first, then the total UDH length is put
            // in front.
            byte[] element = bytes(c[1], c[2]);
            Message[] m = generate((MessageElement) c[0]);
            assertEquals(1, m.length);
            assertArrayEquals(bytes(element.length, element), m[0].getUDH());
        }
    }

    @Test
    public void userDefinedAnimationsPackFourFrames() throws Exception
    {
        SmallImage s = new SmallImage(image(16, 16));
        TinyImage t = new TinyImage(image(8, 8));
        // Four 16x16 frames give 4 x 32 = 128 pixel octets plus the position octet, so element
        // length 129 and UDH length 131; four 8x8 frames give 32 + 1 = 33 and 35.
        byte[] large = generate(new UserDefinedAnimation(new SmallImage[] { s, s, s, s }))[0].getUDH();
        byte[] small = generate(new UserDefinedAnimation(new TinyImage[] { t, t, t, t }))[0].getUDH();

        byte[] f16 = pixels(32), f8 = pixels(8);
        assertArrayEquals(bytes(131, 0x0E, 129, 0, f16, f16, f16, f16), large);
        assertArrayEquals(bytes(35, 0x0F, 33, 0, f8, f8, f8, f8), small);
    }

    @Test
    public void imageThatDoesNotFitMovesToTheNextPartAtPositionZero() throws Exception
    {
        LargeImage img = new LargeImage(image(32, 32));
        // After "ab" and one large image the first part already holds 137 header octets and 2 text
        // octets. A second 131-octet image cannot fit in the 140, so it moves to part 2 at
        // position 0 with a padding space as the body.
        Message[] m = generate(new PlainText("ab"), img, img);

        assertEquals(2, m.length);
        byte key = m[0].getUDH()[3];
        assertArrayEquals(bytes(136, 0, 3, key, 2, 1, 0x10, 129, 2, pixels(128)), m[0].getUDH());
        assertEquals("ab", m[0].getMessageBody());
        assertArrayEquals(bytes(136, 0, 3, key, 2, 2, 0x10, 129, 0, pixels(128)), m[1].getUDH());
        assertEquals(" ", m[1].getMessageBody());
    }

    @Test
    public void elementsThatCannotBeEncodedAreRefused() throws Exception
    {
        // Judging by the sizes accepted above, each image has a size its element does not take.
        // Small needs 16x16, large 32x32 and tiny 8x8, and a variable width of 10 is not a whole
        // number of octets. The no-argument elements carry no content.
        MessageElement[] wrong = { new SmallImage(image(8, 8)), new LargeImage(image(16, 16)),
                                   new TinyImage(image(16, 8)), new VariableImage(image(10, 4)),
                                   new PredefinedAnimation(), new UserDefinedSound(),
                                   // no part can hold a header of 140 octets or more
                                   new UserDefinedSound(text(100)), new PlainText() };
        for (MessageElement e : wrong) {
            try {
                generate(e);
                fail("accepted " + e.getClass().getSimpleName());
            } catch (MessageGenerationException expected) {
            }
        }
    }

    @Test
    public void refusedWithoutDestinationOrElements() throws Exception
    {
        // A destination left out of the constructor, an empty destination and a message with no
        // elements are each refused.
        EMSMessage[] refused = { new EMSMessage(new ArrayList(Arrays.asList(new PlainText("x")))),
                                 new EMSMessage("", new ArrayList(Arrays.asList(new PlainText("x")))),
                                 new EMSMessage("4670000") };
        for (EMSMessage ems : refused) {
            try {
                ems.generateMessages();
                fail("generated without destination or elements");
            } catch (MessageGenerationException expected) {
            }
        }
    }
}

/*
 * Checks that OctetList packs bit fields of 1 to 8 bits, most significant bit first, across octet
 * and array boundaries, and that a saved Position lets a later write overwrite earlier bits
 * without shortening the data.
 */
package calsavan.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class OctetListTest
{
    @Test
    public void writesBitsMostSignificantFirstAcrossOctetsAndArrays()
    {
        // two octets per array, so the third octet starts a new one
        OctetList ol = new OctetList(2);
        ol.write(5, 3);        // 101
        ol.write(0x16, 5);     // 10110          -> 1011 0110
        ol.write(1, 3);        // 001
        ol.write(0xAB, 8);     // 10101 | 011    -> 0011 0101, 011.....
        // Of 7 (111), only the low two bits are taken; the last octet ends 01111 and is padded
        // with zero bits to 0x78.
        ol.write(7, 2);        // only the low bits: 11
        assertArrayEquals(new byte[] { (byte) 0xB6, 0x35, 0x78 }, ol.getBytes());

        // The widths on either side of the accepted range of 1 to 8 bits are both refused.
        for (int n : new int[] { 0, 9 }) {
            try {
                ol.write(1, n);
                fail("wrote " + n + " bits");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void rewritesAnEarlierPositionAndKeepsTheEnd()
    {
        OctetList ol = new OctetList(2);
        ol.write(1, 4);
        OctetList.Position p = ol.getPosition();
        ol.write(0, 8);
        ol.write(0xF, 4);
        ol.write(0xFF, 8);
        ol.setPosition(p);
        // 0xAA overwrites the low nibble of the first octet (0x1 to 0x1A) and the high nibble of
        // the second (0x0F to 0xAF); the third octet stays 0xFF.
        ol.write(0xAA, 8);
        assertArrayEquals(new byte[] { 0x1A, (byte) 0xAF, (byte) 0xFF }, ol.getBytes());

        try {
            ol.setPosition(ol.new Position(0, 8, 2));
            fail("moved past the end");
        } catch (IllegalArgumentException expected) {
        }
    }
}

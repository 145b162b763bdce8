/*
 * Tests GSM helpers in two areas. One converts between a validity period in seconds and the
 * one-octet relative TP-VP value, both as an int and as a decimal string. The other shifts a Date
 * by a time zone's offset on that date. utc builds fixed UTC instants in 2004, so the
 * daylight-saving cases use known offsets.
 */
package calsavan.sms.gateway.server.protocol.util;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class GSMTest
{
    @Test
    public void validityPeriodBandsEncodeAndDecode()
    {
        // TP-VP relative format: 5-minute, 30-minute, day and week steps, at the edges of each band
        int[][] cases = { { 43200, 143 }, { 45000, 144 }, { GSM.DAY, 167 }, { 2 * GSM.DAY, 168 },
                          { 30 * GSM.DAY, 196 }, { 5 * GSM.WEEK, 197 } };
        for (int[] c : cases) {
            assertEquals(c[1], GSM.encodeSecondsToInt(c[0]));
            assertEquals(c[0], GSM.decodeSecondsFromInt(c[1]));
            assertEquals(Integer.toString(c[1]), GSM.encodeSeconds(c[0]));
            assertEquals(Integer.toString(c[0]), GSM.decodeSeconds(c[1]));
        }
        // between steps the period is rounded down
        assertEquals(168, GSM.encodeSecondsToInt(3 * GSM.DAY - 1));
        assertEquals("under 5 weeks stays at 30 days", 196, GSM.encodeSecondsToInt(5 * GSM.WEEK - 1));
    }

    static Date utc(int month, int hour)
    {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time's seconds and milliseconds, so two dates built this way
        // compare equal.
        c.clear();
        c.set(2004, month, 1, hour, 0);
        return c.getTime();
    }

    @Test
    public void adjustTimeZoneShiftsByTheOffsetInForceOnThatDate()
    {
        TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
        // Berlin is two hours ahead of UTC in July and one in January; passing false shifts the
        // other way, 12 to 10.
        assertEquals(utc(Calendar.JULY, 14), GSM.adjustTimeZone(utc(Calendar.JULY, 12), berlin));
        assertEquals(utc(Calendar.JANUARY, 13), GSM.adjustTimeZone(utc(Calendar.JANUARY, 12), berlin));
        assertEquals(utc(Calendar.JULY, 10), GSM.adjustTimeZone(utc(Calendar.JULY, 12), berlin, false));
    }
}

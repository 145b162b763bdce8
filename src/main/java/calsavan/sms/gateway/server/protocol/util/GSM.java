package calsavan.sms.gateway.server.protocol.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utilities for working with GSM Spec content.
 */
public class GSM {
	/**
	 * All durations here are in seconds, e.g. WEEK is 604800.
	 */
	public static final int MINUTE = 60;
	public static final int HOUR = MINUTE * 60;
	public static final int DAY = HOUR * 24;
	public static final int WEEK = DAY * 7;
	public static final int MAX_MSISDN_LENGTH = 30;

	/**
	 * Encode a time from a count of seconds to a single byte value.
	 * The format depends on time since the VPF is used to specify 
	 * whether the TP-VP is in relative, absolute or enhanced format.
	 * This timer covers values from 5 minutes to 63 weeks.
	 *
	 * @param seconds - seconds to encode.
	 * @return value used in a TP-VP octet to represent a given
	 *         time. 
	 */
	public static int encodeSecondsToInt(int seconds){
		int ret;

		// Five weeks or more: 192 plus whole weeks, so 5 weeks gives 197 and 63 weeks gives 255.
		// No clamp is applied above that.
		if (seconds >= (WEEK * 5)) {
			ret = 192 + (seconds / WEEK);
		} else if (seconds > (DAY)) {
		   // Over one day: 166 plus whole days, e.g. 2 days gives 168, and 30 days up to 5 weeks
		   // gives 196.
		   ret = Math.min(196, 166 + (seconds / DAY));
		} else if (seconds > (DAY/2)) {
			// Over 12 hours: half-hour steps, e.g. 45000 s gives 144 and 86400 s gives 167.
			ret = 143 + ((seconds - DAY/2) / (HOUR/2));
		} else {
			// Five-minute steps: 300 s gives 0 and 43200 s gives 143. Inputs below 300 give -1.
			// Division truncates throughout.
			ret = (seconds/300) - 1;
		}
		return ret;
    }

	public static int decodeSecondsFromInt(int i) {
    	int seconds;

    	// Reverses the bands above, e.g. 197 gives 5 weeks, 168 gives 2 days, 144 gives 45000 s, 0
    	// gives 300 s.
    	if (i >= 197) {
			seconds = ((i-192) * WEEK);
		} else if (i >= 168) {
			seconds = ((i-166) * DAY);
		} else if (i >= 144) {
			seconds = (DAY/2) + ((i-143) * (HOUR/2));
		} else {
			seconds = ((i+1)*300);
		}

		return seconds;
    }

	/**
	 * Helper method to encode seconds first converting to an integer.
	 *
	 * @param seconds to encode.
	 * @return string representation of the expiry time seconds. 
	 */
	public static String encodeSeconds(int seconds){
	    return Integer.toString(encodeSecondsToInt(seconds));
	}

	/**
	 * Decode an encoded character and return a string representation.
	 * Used when decoding a received message.
	 *
	 * @param i - integer to decode.
	 * @return the decoded value in seconds as a string. 
	 */
    public static String decodeSeconds(int i) {
    	return Integer.toString(decodeSecondsFromInt(i));
    }

	/**
	 * Adjust the time based on timezone information, shifting it by the
	 * offset of the given timezone at that date.
	 *
	 * @param date - in any timezone.
	 * @param tz - the user time zone. Used to calculate the offset
	 *             to translate from the UTC time (assumed)
	 * @param utcToTz - whether to assume we are converting from utc
	 *                  to a timezone or vice versa. 
	 * @return the time translated into the given timezone
	 */
    public static Date adjustTimeZone(Date date, TimeZone tz, boolean utcToTz)
    {        
        // Calendar is in UTC, so the date fields read below are UTC fields.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(date);
        
        // Milliseconds into the UTC day, as required by TimeZone.getOffset.
        int millisInDay = cal.get(Calendar.HOUR_OF_DAY) * HOUR
        +cal.get(Calendar.MINUTE) * MINUTE
        +cal.get(Calendar.SECOND);
        
        millisInDay *= 1000;
        
        // This offset includes daylight saving in force on that date, e.g. +2h for a zone two
        // hours ahead.
        int offset = tz.getOffset(cal.get(Calendar.ERA),
                                  cal.get(Calendar.YEAR),
                                  cal.get(Calendar.MONTH),
                                  cal.get(Calendar.DAY_OF_MONTH),
                                  cal.get(Calendar.DAY_OF_WEEK),
                                  millisInDay);
        
        // Reverse direction: with a +2h zone, 12:00 maps back to 10:00 instead of 10:00 to 12:00.
        if( ! utcToTz )
        {
            offset = -offset;
        }
        
        cal.add(Calendar.MILLISECOND, offset);
        
        return cal.getTime();
    }

    
    /**
     * Adjust the time from utc to the timezone.
     *
     * @see adjustTimeZone(Date, TimeZone, boolean)
     * @param date - in any timezone.
     * @param tz - the user time zone. Used to calculate the offset
     *             to translate from the UTC time (assumed) 
     * @return the time translated into the given timezone
	 */
    public static Date adjustTimeZone(Date date, TimeZone tz)
    {
        return adjustTimeZone(date, tz, true);
    }

	/**
	 * Calculate the length of the TP-UDL field required to support a
	 * given text message.
	 *
	 * @param nybbles - which is the calculated text message length
	 * @return UDL for 7 Bit encoded alphabets
	 */
    public static int alpha_7bit_length(int nybbles)
	{
		// Nybbles times 4 gives bits, and dividing by 7 gives septets, truncated: 14 gives 8 and
		// 15 also gives 8.
		return (nybbles * 4) / 7;
	}


}

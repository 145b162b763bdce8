/*
 * Static helpers that check smart-message text fields and dump byte arrays. A date is eight
 * digits, optionally followed by a T-prefixed six-digit time and then Z. A single-line value must
 * not contain CR LF.
 */
package calsavan.sms.smartmessaging;

class Validator
{

    public static void printBytes(byte bytes[])
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < bytes.length; i++)
        {
            sb.delete(0, sb.length());

            byte b   = bytes[i];
            int  pos = 7;
            int  iVal = 0;

            // Rebuilds the unsigned value bit by bit, so a negative byte is not sign-extended. For
            // example, 0x9C (-100) has bits 7, 4, 3 and 2 set, giving 128+16+8+4 = 156.
            while (pos >= 0)
            {
                byte tmp = b;
                int  mask = (int) Math.pow(2, pos--);

                tmp &= mask;
                if (tmp != 0)
                {
                    iVal += mask;
                }
            }

            sb.append(Integer.toHexString(iVal));

            // Adds a newline before every sixteenth byte and ": " before every other fourth byte,
            // with nothing before the first.
            if (i != 0)
            {
                if ((i % 16) == 0)
                {
                    System.out.print('\n');
                }
                else if ((i % 4) == 0)
                {
                    System.out.print(": ");
                }
            }
            if (sb.length() == 1)
            {
                sb.insert(0, '0');
            }

            sb.append(' ');

            // Each byte prints as a zero-padded decimal in brackets, then two hex digits and a
            // space; for example, 156 prints as "[156]9c ".
            String intVal;
            if (iVal < 10)
            {
                intVal = "00" + iVal;
            }
            else if (iVal < 100)
            {
                intVal = "0" + iVal;
            }
            else
            {
                intVal = "" + iVal;
            }
            System.out.print("[" + intVal + "]");

            System.out.print(sb);
        }
        System.out.print("\n");
    }

    public static boolean isCommonDigitString(String str)
    {
        if(str == null)
            return false;
        
        // An empty string passes, because the loop never runs; Character.isDigit also accepts
        // non-ASCII digits.
        for(int i = 0;i < str.length();i++)
        {
            if(!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }
    
    public static boolean isCharNotlfString(String str)
    {
        if(str == null)
            return false;
        
        // Only the CR LF pair is rejected; a lone CR or LF passes.
        if(str.indexOf(SmartMessageText.LINE_FEED) != -1)
            return false;
        
        return true;

    }
    
    public static boolean isTime(String time)
    {
        
        if(time == null)
            return false;
            
        // Requires T plus six digits, for example T123045; the hours, minutes and seconds are not
        // range-checked.
        if(time.length() != 7)
            return false;
            
        if(time.charAt(0) != SmartMessageText.TIME_PREFIX)
            return false;
    
        String tmp = time.substring(1);
        return isCommonDigitString(tmp);
    }
    
    public static boolean isCommonDate(String date)
    {
        if((date == null) || (date.length() < 8))
            return false;
        
        String datePart = date.substring(0,8);
        if(!isCommonDigitString(datePart))
            return false;
            
        //Remaining string is time.
        if(date.length() > 8)
        {
            // Once there is text past the date, the full seven-character time must follow, so
            // 12345678T12 fails.
            if(date.length() < 15)
                return false;
                
            String timePart = date.substring(8,15);
            if(!isTime(timePart))
                return false;
                
            // A character after the time must be Z; anything beyond it is not checked.
            if(date.length() > 15)
            {
                char c = date.charAt(15);
                if(c != SmartMessageText.TYPE_DESIGNATOR_UTC)
                    return false;
            }
        }
        return true;        
    }
}

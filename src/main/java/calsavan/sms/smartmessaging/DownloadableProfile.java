package calsavan.sms.smartmessaging;

/**
 * A profile made up of a name, a ringtone and a screen saver
 */
public class DownloadableProfile
    extends MultipartMessage
{
    /**
     * Set the name of the profile
     *
     * @param name The profile name
     */
    public void setProfileName(String name)
    {
        m_name = name;
    }
    
    /**
     * Get the name of the profile
     *
     * @return String the profile name
     */
    public String getProfileName()
    {
        return m_name;
    }

    
    /**
     * Set the screen saver associated with the profile
     *
     * @param image The image
     */    
    public void setScreenSaver(OTABitmapEncoder image)
    {
        m_screenSaver = image;
    }
    
    /**
     * Get the screen saver associated with the profile
     *
     * @return OTABitmapEncoder The image
     */ 
    public OTABitmapEncoder getScreenSaver()
    {
        return m_screenSaver;
    }

    /**
     * Set the ringtone associated with the profile
     *
     * @param encoder The encoded ringtone
     */
    public void setRingTone(Encoder encoder)
    {
        m_ringTone = encoder;
    }
    

    /**
     * Get the ringtone associated with the profile
     *
     * @return Encoder The ringtone
     */     
    public Encoder getRingTone()
    {
        return m_ringTone;
    }
    
    /**
     * UTF-16BE gives two octets per character and no byte order mark. On any exception, including
     * a null string, this returns null.
     */
    protected byte[] unicodeChars(String s)
    {
        byte[] bArray = null;
        try
        {
            bArray = s.getBytes("UTF-16BE");
        }
        catch (Exception e)
        {
            ;
        }    
        return bArray;
    }
    
    /**
     * Pack the parts of the message
     *
     * @throws MessageGenerationException Unable to build the profile
     */
    protected void packMessageBody() throws MessageGenerationException
    {
        // Base packing runs first. Each part is optional; encode failures become
        // MessageGenerationException.
        super.packMessageBody();
        
        byte[] screenSaver =  null;
        byte[] ringTone = null;
        byte[] text = null;

        if (m_screenSaver != null)
        {
            try
            {
                screenSaver = m_screenSaver.encode();
            }
            catch (EncodingException exc)
            {
                throw new MessageGenerationException("Excpetion encoding Image");
            }
        }

        if (m_ringTone != null)
        {
            try
            {
                ringTone = m_ringTone.encode();
            }
            catch (EncodingException exc)
            {
                throw new MessageGenerationException("Excpetion encoding Ringtone");
            }
        }
        
        if (m_name != null)
        {
            text = unicodeChars(m_name);
        }

        // Work out the length of the binary message and allocate an array for it
        int length = 1;   // allow for the header
        // Each present part costs 3 extra octets: an id and a two-octet length. For example, name
        // "Hi" alone is 1 + 3 + 4 = 8 octets.
        if (screenSaver != null)
        {
            length += 3 + screenSaver.length;
        }
        
        if (text != null)
        {
            length += 3 + text.length;
        }
        
        if (ringTone != null)
        {
            length += 3 + ringTone.length;
        }
        
        // Sized exactly, so the parts packed below must match the ones counted above.
        m_binaryMessage = new byte[length]; 
        
        // Header
        m_binaryMessage[m_index++] = 0x30;
        
        // Parts are always packed in this order: name (id 4), ringtone (3), screen saver (6). With
        // none set, only the header octet is sent.
        if (text != null)
        {
            packMessagePart(4, text);
        }

        if (ringTone != null)
        {
            packMessagePart(3, ringTone);
        }

        if (screenSaver != null)
        {
            packMessagePart(6, screenSaver);
        }
    }
    
    protected String m_name;
    protected OTABitmapEncoder m_screenSaver;
    protected Encoder m_ringTone;

}

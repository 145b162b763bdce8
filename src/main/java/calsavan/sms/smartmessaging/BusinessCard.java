package calsavan.sms.smartmessaging;

/**
 * Business Card message (vcard)
 *
 */
public class BusinessCard extends SmartMessageText
{
    /**
     * create an empty BusinessCard where the name and number can be set later
     */
    public BusinessCard()
    {
        ;
    }
        
    /**
     * set the name
     *
     * @param name
     */ 
    public void setName(String name) 
        throws IllegalArgumentException
    {
        // Both setters reject values failing isCharNotlfString and keep the previous value. Null
        // is passed to the validator unchecked.
        if (Validator.isCharNotlfString(name))
        {
            m_name = name;
        }
        else
        {
            throw new IllegalArgumentException("Invalid format for Name");
        }
    }

    /**
     * get the name
     *
     * @return String m_name
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * set the number
     *
     * @param number
     */
    public void setNumber(String number)
    {
        if (Validator.isCharNotlfString(number))
        {
            m_number = number;
        }
        else
        {
            throw new IllegalArgumentException("Invalid format for Number");
        }
    }

    /**
     * get the number
     *
     * @return String m_number
     */
    public String getNumber()
    {
        return m_number;
    }

    /**
     * build message
     *
     * @throws MessageGenerationException if the name or number hasn't been set
     */
    protected void packMessageBody()
        throws MessageGenerationException
    {
        // Base packing runs first; the vCard lines are appended after it.
        super.packMessageBody();

        // Name and number are both required; the message lists every missing one.
        if (m_name == null || m_number == null)
        {
            StringBuffer sb = new StringBuffer("Bad Parameters");
            if (m_name == null)
            {
                sb.append(", name null");
            }
            if (m_number == null)
            {
                sb.append(", number null");
            }
            throw new MessageGenerationException(sb.toString());
        }
        
        // INTRODUCTION and VERSION already end in CRLF; the name, number and END lines get theirs
        // appended here.
        smartMessage.append(INTRODUCTION);
        smartMessage.append(VERSION);
        smartMessage.append(NAME);
        smartMessage.append(m_name);
        smartMessage.append("\r\n");
        smartMessage.append(TEL);
        smartMessage.append(m_number);
        smartMessage.append("\r\n");
        smartMessage.append(END);
        smartMessage.append("\r\n");
    }

    protected String m_name;
    protected String m_number;

    protected static final String INTRODUCTION = "//SCKE2 BEGIN:VCARD\r\n";
    protected static final String VERSION = "VERSION:2.1\r\n";
    protected static final String NAME = "N:";
    protected static final String TEL = "TEL;PREF:";
    protected static final String END = "END:VCARD";
}

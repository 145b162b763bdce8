package calsavan.sms.smartmessaging;

/**
 * VCalendar
 *
 * <p>
 * A vCalendar message is used to schedule 2 types of events. A
 * VEVENT and a VTODO. This message sends a VTODO.
 * </p>
 *
 */
public class CalendarMessage extends SmartMessageText
{
    /**
     * create an empty Calendar where the description, start and end times may 
     * be set later
     */
    public CalendarMessage() 
    { 
        ;
    }
        
    /**
     * Set the description of the event or reminder
     *
     * @param description
     */
    public void setDescription(String description) throws IllegalArgumentException
    {
        // Null is allowed and clears the description; any other value must pass isCharNotlfString.
        if(description != null && !Validator.isCharNotlfString(description))
        {
            throw new IllegalArgumentException();
        }
        m_description = description;
    }
    
    /**
     * get the description
     *
     * @return String m_description
     */
    public String getDescription()
    {
        return m_description;
    }
    
    /**
     * set the start time of the event or reminder
     *
     * @param startTime
     */
    public void setStartTime(String startTime) throws IllegalArgumentException
    {
        // Null clears the start time. A rejected value leaves the previous one in place.
        if ( startTime != null && !Validator.isCommonDate(startTime))
        {
            throw new IllegalArgumentException("Invalid Start Time");
        }
        else    // null is valid
        {
            m_startTime = startTime;
        }
    }
    
    /**
     * get the event start time
     *
     * @return String m_startTime
     */
    public String getStartTime()
    {
        return m_startTime;
    }
    
    /**
     * sets the end time of the event
     *
     * @param endTime
     */
    public void setEndTime(String endTime) throws IllegalArgumentException
    {
        // Same rule as the start time: null allowed, otherwise isCommonDate must accept it.
        if(endTime != null && !Validator.isCommonDate(endTime))
        {
            throw new IllegalArgumentException();
        }
        m_endTime = endTime;
    }
    
    /**
     * get the end time of the event
     *
     * @return String m_endTime
     */
    public String getEndTime()
    {
        return m_endTime;
    }
    
    /**
     * build message
     *
     * @throws MessageGenerationException if the message cannot be generated
     */
    protected void packMessageBody()
        throws MessageGenerationException     
    {
        // Base packing runs first; the calendar lines are appended after it.
        super.packMessageBody();

        // Only a VTODO is written. Every line, including each constant, is followed by its own
        // CRLF.
        smartMessage.append(VCALENDER_BEGIN);
        smartMessage.append("\r\n");
        smartMessage.append(VCALENDER_VERSION);
        smartMessage.append("\r\n");
        smartMessage.append(TODO_BEGIN);
        smartMessage.append("\r\n");

        if (m_description != null)
        {
            smartMessage.append(DESCRIPTION);
            smartMessage.append(m_description);
            smartMessage.append("\r\n");
        }
        
        if (m_startTime != null)
        {
            smartMessage.append(DT_START);
            smartMessage.append(m_startTime);
            smartMessage.append("\r\n");
        }
        
        if (m_endTime != null)
        {
            smartMessage.append(DT_END);
            smartMessage.append(m_endTime);
            smartMessage.append("\r\n");
        }
        smartMessage.append(TODO_END);
        smartMessage.append("\r\n");
        smartMessage.append(VCALENDER_END);
        smartMessage.append("\r\n");
    }

    protected String m_description;
    protected String m_startTime;
    protected String m_endTime;

    /**
     * None of these constants contain CRLF; packMessageBody adds it after each one.
     */
    protected static final String VCALENDER_BEGIN = "//SCKE4 BEGIN:VCALENDAR";
    protected static final String VCALENDER_END =   "END:VCALENDAR";
    protected static final String VCALENDER_VERSION = "VERSION:1.0";
    protected static final String EVENT_BEGIN = "BEGIN:VEVENT";
    protected static final String EVENT_END =   "END:VEVENT";
    protected static final String TODO_BEGIN = "BEGIN:VTODO";
    protected static final String TODO_END =   "END:VTODO";
    protected static final String DESCRIPTION = "DESCRIPTION:";
    protected static final String DT_START = "DTSTART:";
    protected static final String DT_END = "DTEND:";
}

package calsavan.sms.smartmessaging;

import calsavan.sms.gateway.Message;

/**This is an abstract class that should be subclassed by all classes
 * that create/generate Smart Messaging SMS text messages.
 *
 *<p><b>Template Methods Design Pattern</b>
 *<p>The classes that subclass this message type will be implementing
 * the protected method <i>packMessageBody</i>.  This methods is called
 * from this class.  This implements the <i>Template Method Design
 * Pattern</i>.  The method is such:
 *
 *<br><br><i>protected void packMessageBody() throws MessageGenerationException</i>
 *<br>
 *<br>Packs the application data into the StringBuffer <i>smartMessage</i>.
 * Subclasses of this class should override this method, and invoke
 * the superclass's version of this method.
 *
 *<p>See Also: <i>Message</i>
 */
public abstract class SmartMessageText extends SmartMessage
{
	/**
	 * Special character used frequently in SMAs. 
	 */
   public static final char SPACE = ' ';
   /**
    * Line end signal used in SMAs. 
    */
   public static final String LINE_FEED = "\r\n";
   /**
    * Time prefix used in SMAs. 
    */
   public static final char TIME_PREFIX = 'T';
   /**
    * Universal coordinated time type designator used in SMAs. 
    */
   public static final char TYPE_DESIGNATOR_UTC = 'Z';

   /**
    * This buffer is recreated on each packMessageBody call, so repeated generateMessage calls do
    * not build on old text. Subclasses must call super before appending.
    */
   protected StringBuffer smartMessage;
   protected void packMessageBody() throws MessageGenerationException
   {
      smartMessage = new StringBuffer();
   }

   /**Generates a Smart Messaging Text Message.
    *<br><br><b>Notes to Subclasses</b>
    *<p>Subclasses of this class should override the <i>packMessageBody</i>
    * method to pack the application data into a StringBuffer.  This
    * StringBuffer is stored in the variable <i>smartMessage</i>.
    *
    *<p>See Also: <i>packMessageBody</i>, <i>Message</i>
    *
    *@return Message from which this SMS is sent or retrieved.
    *@exception MessageGenerationException If a possible error occurres.
    */
   public Message generateMessage()throws MessageGenerationException
   {
	   if(m_destination == null)
       		throw new MessageGenerationException("Destination not set");
    
		Message m = null;
		packMessageBody();
       
		try
		{
			String data = smartMessage.toString();

			// The limit counts Java chars, not encoded bytes. Each LINE_FEED counts as two.
			if(data.length() > 160)
			{
				StringBuffer sb = new StringBuffer();

				sb.append("Message size exceeds the 160 charecter limit ( ");
				sb.append(data.length());
				sb.append(")");
				throw new MessageGenerationException(sb.toString());
			}

			m = new Message(data,m_destination);
		} 
		catch(MessageGenerationException mge)
		{
			// Rethrown as is, so the generic handler below does not wrap it again.
			throw mge;
		} 
		catch(Exception e)
		{
			// Other failures, for example from the Message constructor, are reported through
			// toString only.
			throw new MessageGenerationException(e.toString());
		}

		return m;
    }
}

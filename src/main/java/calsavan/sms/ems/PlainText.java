/*
 * A text element whose user data is the string's bytes. generateUD throws when no text has been
 * set.
 */
package calsavan.sms.ems;

/**
Message element that represents plain textual message information.
*/
public class PlainText extends MessageElement
{
  private String m_txt;
  
  public PlainText(){}
  public PlainText( String txt )
  {
    setText(txt);
  }

  public void setText( String txt )
  {
    m_txt = txt;
  }
  public String getText()
  {
    return m_txt;
  }
  byte elementType()
  {
    return MessageElement.TEXT;
  }
  byte[] generateUD()
  throws MessageGenerationException
  {
    if( m_txt == null )
      throw new MessageGenerationException("Null Text");
    // Uses the platform default charset, so the byte count can exceed the character count.
    return m_txt.getBytes();
  }
}

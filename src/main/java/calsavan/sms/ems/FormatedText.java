package calsavan.sms.ems;

/**
Represents a message element that allows alignment, font size selection,
bold, italicize, underline, and/or strike thru features.
*/
public class FormatedText extends PlainText
{
  public static final int ALIGN_DEFAULT = 0x00;
  public static final int ALIGN_LEFT = 0x01;
  public static final int ALIGN_RIGHT = 0x02;
  public static final int ALIGN_CENTERED = 0x03;
  
  public static final int SIZE_NORMAL = 0x00;
  public static final int SIZE_SMALL = 0x01;
  public static final int SIZE_LARGE = 0x02;

  private int m_alignment;
  private int m_size;
  private boolean m_bold;
  private boolean m_italic;
  private boolean m_underlined;
  private boolean m_strikeThru;

  public FormatedText(){}
  public FormatedText( String msg )
  {
    super(msg);
  }

  /**
  Sets the textual element alignment.
  @param alignment Alignment setting.
  */
  public void setAlignment( int alignment )
  {
    // Only 0 to 3, the four ALIGN constants, are accepted.
    if( (alignment < 0x00) || (alignment > 0x03) )
    {
      throw new IllegalArgumentException("Invalid alignment");
    }
    m_alignment = alignment;
  }
  /**
  Returns the textual element alignment.
  @return Alignment setting.
  */
  public int getAlignment()
  {
    return m_alignment;
  }
  /**
  Sets the size to diplay text.
  @param size Size of text.
  */
  public void setSize( int size )
  {
    if( (size < 0x00) || (size > 0x02) )
    {
      throw new IllegalArgumentException("Invalid size");
    }
    m_size = size;
  }
  /**
  Returns the size of the text.
  @return Text size.
  */
  public int getSize()
  {
    return m_size;
  }
  /**
  Sets whether text should be in bold font.
  @param bold true if font should be bold.
  */
  public void setBold( boolean bold )
  {
    m_bold = bold;
  }
  /**
  Returns true if font should be bolded.
  @return set to bold.
  */
  public boolean isBold()
  {
    return m_bold;
  }
  /**
  Sets whether the text should be in italic font.
  @param italic set to italic.
  */
  public void setItalic( boolean italic )
  {
    m_italic = italic;
  }
  /**
  Returns true if the text should be italic.
  @return set to italic.
  */
  public boolean isItalic()
  {
    return m_italic;
  }
  /**
  Sets whether the text should be underlined.
  @param underlined set to underline.
  */
  public void setUnderlined( boolean underlined )
  {
    m_underlined = underlined;
  }
  /**
  Returns true if the text should be underlined.
  @return set to underline.
  */
  public boolean isUnderlined()
  {
    return m_underlined;
  }
  /**
  Sets whether text should be displayed as striked thru.
  @param strikeThru set to strike thru.
  */
  public void setStrikeThru( boolean strikeThru )
  {
    m_strikeThru = strikeThru;
  }
  /**
  Returns true if text should be striked thru.
  @return set to strike thru.
  */
  public boolean isStrikeThru()
  {
    return m_strikeThru;
  }
  /////////////////////////////////////////////////////////////////////////
  ////----------------------- PACKAGE INTERNAL -----------------/////////
  byte[] generateUDH( int start, int len )
  throws MessageGenerationException
  {
    // Header layout is element type, length 3 for the fields that follow, start offset, text
    // length, format byte. start and len are cast to byte, so values over 255 wrap.
    byte[] bytes = new byte[5];
    bytes[0] = MessageElement.FORMATED_TEXT;
    bytes[1] = 0x03;
    bytes[2] = (byte)start;
    bytes[3] = (byte)len;
    byte format = 0x00;
    // Encoded alignment differs from the public constants: left 0, centered 1, right 2, default 3,
    // all in the low two bits.
    switch(m_alignment)
    {
      case ALIGN_DEFAULT:
        //2 bits to set default
        format += 0x03; break;
      case ALIGN_LEFT:
        format += 0x00; break;
      case ALIGN_RIGHT:
        format += 0x02; break;
      case ALIGN_CENTERED:
        format += 0x01; break;
      default:
        throw new MessageGenerationException("Unknown alignment type");
    }
    // Size uses bits 2 and 3: large is 0x04, small 0x08, normal 0.
    switch(m_size)
    {
      case SIZE_NORMAL:
        format += 0x00; break;
      case SIZE_SMALL:
        format += 0x08; break;
      case SIZE_LARGE:
        format += 0x04; break;
      default:
        throw new MessageGenerationException("Unknown size type");
    }
    // Style flags take the top four bits. For example, centered, large and bold gives 0x01 + 0x04
    // + 0x10 = 0x15.
    if( m_bold ) format += 0x10;
    if( m_italic ) format += 0x20;
    if( m_underlined ) format += 0x40;
    if( m_strikeThru ) format += 0x80;

    bytes[4] = format;
    return bytes;
  }
  byte elementType()
  {
    return MessageElement.FORMATED_TEXT;
  }
}

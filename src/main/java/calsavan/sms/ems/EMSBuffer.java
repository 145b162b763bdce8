/*
 * Collects header (UDH) bytes and user data (UD) bytes in two separate streams for one message
 * segment at a time. transfer copies both onto a gateway Message and then resets the streams, so a
 * single buffer is reused for every segment in sequence. The list form also advances the
 * MessageList to a fresh message afterwards.
 */
package calsavan.sms.ems;

import java.io.ByteArrayOutputStream;

/**
Encapsulates the ability to buffer in user data and UDH data separately.
This component handles the appending and appropireate padding of data.
*/
class EMSBuffer
{
  private ByteArrayOutputStream m_udhBuff;
  private ByteArrayOutputStream m_udBuff;
  private boolean m_pad;
  /**
   * A single space, used as the body when a segment has a header but no text and padding is on.
   */
  private static final byte[] PADDING = " ".getBytes();
  EMSBuffer( boolean pad )
  {
    m_pad = pad;
    m_udhBuff = new ByteArrayOutputStream(EMSMessage.UDH_MAX_SIZE);
    m_udBuff = new ByteArrayOutputStream(EMSMessage.UD_MAX_SIZE);
  }
  void writeUDH( byte[] bytes )
  {
    writeUDH(bytes,0,bytes.length);
  }
  void writeUDH( byte[] bytes, int start, int len )
  {
    m_udhBuff.write(bytes,start,len);
  }
  void writeUD( byte[] bytes )
  {
    writeUD(bytes,0,bytes.length);
  }
  void writeUD( byte[] bytes, int start, int len )
  {
    m_udBuff.write(bytes,start,len);
  }
  int size()
  {
    return udhSize() + udSize();
  }
  int udhSize()
  {
    return m_udhBuff.size();
  }
  int udSize()
  {
    return m_udBuff.size();
  }
  void transfer( calsavan.sms.gateway.Message msg )
  throws MessageGenerationException
  {
    byte[] ud = m_udBuff.toByteArray();
    byte[] udh = m_udhBuff.toByteArray();
    // The limit covers header and data together; for example, 100 UDH bytes plus 40 UD bytes gives
    // 140, which exceeds 139 and throws.
    if( ((ud.length + udh.length) > EMSMessage.UDH_MAX_SIZE) )
    {
      throw new MessageGenerationException("EMS Overflow, to many bytes for sms message");
    }

    if( udh.length > 0 ) msg.setUDH(udh);

    if( ud.length > 0 )
      msg.setMessageBody(ud);
    else if( m_pad && (udh.length > 0) )
      msg.setMessageBody(PADDING);

    // Clearing both streams here means the next segment starts empty and bytes never carry over
    // into the following message.
    m_udhBuff.reset();
    m_udBuff.reset();
  }
  void transfer( MessageList list )
  throws calsavan.sms.gateway.MessageException
  {
    // current() creates the first message if the list is empty, and increment() then appends a new
    // one to receive the next segment.
    calsavan.sms.gateway.Message msg = list.current();
    transfer(msg);
    list.increment();
  }
};

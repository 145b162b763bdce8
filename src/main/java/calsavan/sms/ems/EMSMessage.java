package calsavan.sms.ems;

import calsavan.sms.gateway.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Implements the ability to build EMS and long sms messages from a list of
 * message elements.
 */
public class EMSMessage
{
  /**
   * concat() prepends CONCAT_SPACE bytes (00 03 key total seq), so one part holds at most 139 - 5
   * = 134 bytes of UDH plus text.
   */
  static final int UDH_MAX_SIZE = 139;//Must be less than a single
                                              //message with 140 bytes becuse
                                              //of concationation UDH.
  static final int CONCAT_SPACE = 5;
  /**
   * User data shares the header's 139-byte budget. The remaining byte of 140 holds the length that
   * addLen prefixes.
   */
  static final int UD_MAX_SIZE = UDH_MAX_SIZE;
  private static java.util.Random random = new java.util.Random();

  private java.util.List m_elements;
  private String m_dst;
  private String m_src;
  private int m_srcAddrTON;
  private int m_srcAddrNPI;
  private boolean m_registered;
  private int m_gatewayPriority;
  private int m_destAddrNPI;
  private int m_destAddrTON;
  private boolean m_padding;

  public EMSMessage()
  {
    this( new java.util.ArrayList() );
  }
  public EMSMessage( String dst )
  {
    this(dst, new java.util.ArrayList() );
  }
  public EMSMessage( java.util.List elements )
  {
    this(null,elements);
  }
  public EMSMessage( String dst, java.util.List elements )
  {
    initDefaults();
    addAll(elements);
    setDestination(dst);
  }
  private void initDefaults()
  {
    m_elements = new java.util.ArrayList();
    m_registered = false;
    // Integer.MAX_VALUE marks an option as unset. initList and MessageList skip such values, so
    // the Message keeps its own default.
    m_gatewayPriority = Integer.MAX_VALUE;
    m_destAddrNPI = Integer.MAX_VALUE;
    m_destAddrTON = Integer.MAX_VALUE;
    m_srcAddrNPI = Integer.MAX_VALUE;
    m_srcAddrTON = Integer.MAX_VALUE;
    m_padding = true;
  }
  /**
   * Sets the padded flag.  This can be useful when using images or other
   * non text based elements.  It allows the created message to have the body
   * be padded with white space.
   * @param padded padded if true.
   */
  public void setPadded( boolean padded )
  {
    m_padding = padded;
  }
  /**
   * Returns true if padded flag is set.
   * @return whether padded flag is set.
   */
  public boolean isPadded()
  {
    return m_padding;
  }
  /**
   * Sets the destination for the message.
   * @param dst destination.
   */
  public void setDestination( String dst )
  {
    m_dst = dst;
  }
  /**
   * Returns the destination for the message.
   * @return destination of the message.
   */
  public String getDestination()
  {
    return m_dst;
  }
  /**
   * Sets the source address for the message.
   * @param src source Address
   */
  public void setSource( String src )
  {
    m_src = src;
  }
  /**
   * Returns the source address for the message.
   * @return source address.
   */
  public String getSource()
  {
    return m_src;
  }

  /**
   * Sets the registered delivery status of the message.
   * @param registered deliver status setting.
   */
  public void setRegisteredDelivery( boolean registered )
  {
    m_registered = registered;
  }
  /**
   * Returns the registered delivery status of the message.
   * @return Registered deliery status setting.
   */
  public boolean isRegisteredDelivery()
  {
    return m_registered;
  }
  /**
   * Sets the destination address NPI for the message.
   * @param val destination address NPI.
   */
  public void setDestAddrNPI( int val )
  {
    m_destAddrNPI = val;
  }
  /**
   * Returns the destination address NPI for the message.
   * @return destination address NPI for the message.
   */
  public int getDestAddrNPI()
  {
    return m_destAddrNPI;
  }
  /**
   * Sets the destination address TON for the message.
   * @param val destination address TON.
   */
  public void setDestAddrTON( int val )
  {
    m_destAddrTON = val;
  }
  /**
   * Returns the destination address TON for the message.
   * @return destination address TON for the message.
   */
  public int getDestAddrTON()
  {
    return m_destAddrTON;
  }
  /**
   * Sets the source address TON for the message.
   * @param val source address TON.
   */
  public void setSrcAddrTON( int val )
  {
    m_srcAddrTON = val;
  }
  /**
   * Returns the source address TON for the message.
   * @return source address TON for the message.
   */
  public int getSrcAddrTON()
  {
    return m_srcAddrTON;
  }
  /**
   * Returns the source address NPI for the message.
   * @return source address NPI for the message
   */
  public int getSrcAddrNPI()
  {
    return m_srcAddrNPI;
  }
  /**
   * Sets the source address NPI for the message.
   * @param val source address NPI.
   */
  public void setSrcAddrNPI( int val )
  {
    m_srcAddrNPI = val;
  }
  /**
   * Sets the gateway priority for the message.
   * @param val message gateway  priority.
   */
  public void setGatewayPriority( int val )
  {
    m_gatewayPriority = val;
  }
  /**
   * Returns the gateway message priority.
   * @return messages gateway priority.
   */
  public int getGatewayPriority()
  {
    return m_gatewayPriority;
  }
  /**
   * Add another element to the end of the list.
   * @param element to append.
   */
  public void add( MessageElement element )
  {
    m_elements.add(element);
  }
  /**
   * Add another elements to the specified position from the front of this
   * list.
   * @param pos position in the list to add the element.
   * @param element to add to the list.
   */
  public void add( int pos, MessageElement element )
  {
    m_elements.add(pos,element);
  }
  /**
   * Add a list of elements to the message.
   * @param elements list to append to the end of the message.
   */
  public void addAll( java.util.List elements )
  {
    if( elements == null )
    {
      throw new IllegalArgumentException("elements cannot be null");
    }
    java.util.Iterator iter = elements.iterator();
    MessageElement elem;
    while(iter.hasNext())
    {
      // The cast checks every entry first, so a list holding a non-MessageElement throws
      // ClassCastException before anything is added.
      elem = (MessageElement)iter.next();
    }
    m_elements.addAll(elements);
  }
  public MessageElement get( int pos )
  {
    return (MessageElement)m_elements.get(pos);
  }
  /**
   * Remove an element from the list.
   * @param index to remove.
   * @return the element removed.
   */
  public MessageElement remove( int index )
  {
    return (MessageElement)m_elements.remove(index);
  }
  /**
   * Returns the number of elements in this message.
   * @return the number of elments in this message
   */
  public int numberOfElements()
  {
    return m_elements.size();
  }
  /**
   * This method generates the appropriate EMS messages based on the
   * elements associated to a single EMSMessage component. Multiple messages
   * will be generated as each element is added until there is no
   * room available to add anymore as constrained by UD limitations.
   * Once all element sizes fit within the summed limitation of EMS each
   * should be encoded into a separate bounded message.  Said another way,
   * if the messages can fit within a single UDH they will attempt to be
   * packed into a single message.  For thsoe elements requiring their own
   * UDH a message will be inserted into the array perportionate to their
   * need.  The MessageElements are packed together under the same UDH when
   * applicable.
   * @return Message[] messages to be processed.
   * @throws MessageGenerationException error building messages.
   */
  public synchronized Message[] generateMessages()
  throws MessageGenerationException
  {
    // An empty destination or an empty element list is rejected before any message is built.
    if( m_dst == null ||
        m_dst.equals("") )
      throw new MessageGenerationException("Null destination");
    if( m_elements.size() < 1 )
      throw new MessageGenerationException("No elements to generate");
    try
    {
      MessageList mList = initList();
      java.util.Iterator iter = m_elements.iterator();
      MessageElement currElem;
      EMSBuffer buff = new EMSBuffer(m_padding);
      boolean first = true;
      while( iter.hasNext() )
      {
        currElem = (MessageElement)iter.next();
        switch( currElem.elementType() )
        {
          case MessageElement.TEXT :
            // iter.hasNext() tells each handler whether this is the last element. Only the last
            // element may use the full single-message budget.
            passText(currElem,mList,buff,iter.hasNext(),first); break;
          case MessageElement.FORMATED_TEXT :
            passFormatedText(currElem,mList,buff,iter.hasNext(),first); break;
          case MessageElement.PREDEFINED_SOUND :
            passUDHElement(currElem,mList,buff,iter.hasNext(),first);
            break;
          case MessageElement.USER_DEFINED_SOUND :
            passUDHElement(currElem,mList,buff,iter.hasNext(),first);
            break;
          case MessageElement.PREDEFINED_ANIMATION :
            passUDHElement(currElem,mList,buff,iter.hasNext(),first);
            break;
          case MessageElement.LARGE_ANIMATION :
            passUDHElement(currElem,mList,buff,iter.hasNext(),first);
            break;
          case MessageElement.SMALL_ANIMATION :
            passUDHElement(currElem,mList,buff,iter.hasNext(),first);
            break;
          case MessageElement.LARGE_IMAGE :
            passUDHElement(currElem,mList,buff,iter.hasNext(),first);
            break;
          case MessageElement.SMALL_IMAGE :
            passUDHElement(currElem,mList,buff,iter.hasNext(),first);
            break;
          case MessageElement.VARIABLE_IMAGE :
            passUDHElement(currElem,mList,buff,iter.hasNext(),first);
            break;
          default:
            throw new MessageGenerationException("Unknown message element type");
        }
        if( first ) first = false;
      }
      //could have something left over in buffer
      buff.transfer(mList.current());
      // The transfer above moves what is left in the buffer into the current message. dump then
      // drops a trailing message that stayed empty.
      List msgs = mList.dump();
      // Concatenation headers are added only here, once the number of parts is known.
      pack(msgs);
      calsavan.sms.gateway.Message[] rtn =
        new calsavan.sms.gateway.Message[msgs.size()];
      msgs.toArray(rtn);
      return rtn;
    }
    catch( MessageGenerationException mge )
    {
      // Rethrown as is so that the MessageException handler below does not wrap it again.
      throw mge;
    }
    catch( calsavan.sms.gateway.MessageException me )
    {
      throw new MessageGenerationException(me.getMessage());
    }
    catch( IOException ioe )
    {
      throw new MessageGenerationException(ioe.getMessage());
    }
  }
  private MessageList initList()
  throws calsavan.sms.gateway.MessageException
  {
    //rough guess is to try to add a message for each element
    MessageList mList = new MessageList(m_dst,m_elements.size()*2);
    // Only options that were actually set are copied onto the list.
    if( m_registered )
      mList.setRegisteredDelivery(m_registered);
    if( m_gatewayPriority != Integer.MAX_VALUE )
      mList.setGatewayPriority(m_gatewayPriority);
    if( m_destAddrNPI != Integer.MAX_VALUE )
      mList.setDestAddrNPI(m_destAddrNPI);
    if( m_destAddrTON != Integer.MAX_VALUE )
      mList.setDestAddrTON(m_destAddrTON);
    if( m_src != null )
      mList.setSource(m_src);
    if( m_srcAddrNPI != Integer.MAX_VALUE )
      mList.setSrcAddrNPI(m_srcAddrNPI);
    if( m_srcAddrTON != Integer.MAX_VALUE )
      mList.setSrcAddrTON(m_srcAddrTON);
    return mList;
  }
  private void passText(
    MessageElement elem, MessageList mList, EMSBuffer buff,
    boolean hasMoreElements, boolean firstElement)
  throws MessageGenerationException, calsavan.sms.gateway.MessageException,
         IOException
  {
    PlainText text = (PlainText)elem;
    int size = buff.size();
    byte[] bytes = text.generateUD();
    int concatSpace = UDH_MAX_SIZE - CONCAT_SPACE;
    // The text fits with room left for a concatenation header, so it can stay in this part
    // whatever follows.
    if( (size + bytes.length) <= concatSpace )
    {
      buff.writeUD(bytes);
    }
    else
    {
      if( hasMoreElements )
      {//not the last element
        splitBytes(buff,mList,bytes);
      }
      else if( (mList.size() == 0) &&
               ((size + bytes.length) <= UD_MAX_SIZE) )
      {//last element, first set of messages, and can fit.
        // No part has been transferred yet, so this is the only message. It gets no concatenation
        // header and may use the full 139 bytes.
        buff.writeUD(bytes);
      }
      else
      {//last element, but not the first set of messages or to large to fit.
        splitBytes(buff,mList,bytes);
      }
    }
  }
  /**
   * Cuts text into chunks that top the current part up to 134 bytes and transfers after each one.
   * For example, 20 bytes buffered plus 300 bytes of text gives chunks of 114, 134 and 52, then an
   * empty message that dump discards.
   */
  private void splitBytes(    
    EMSBuffer buff, MessageList mList, byte[] bytes )
  throws calsavan.sms.gateway.MessageException, IOException
  {
    int concatSpace = UDH_MAX_SIZE - CONCAT_SPACE;
    ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
    byte[] tmp;
    int num;
    while(true)
    {
      // If the buffer already holds 134 bytes the array is empty, read returns 0, and the pass
      // only flushes that part.
      tmp = new byte[concatSpace - buff.size()];
      num = stream.read(tmp);
      if( num == -1 ) break;
      buff.writeUD(tmp,0,num);
      buff.transfer(mList);
    }
  }
  private void passUDHElement(
    MessageElement elem, MessageList mList, EMSBuffer buff,
    boolean hasMoreElements, boolean firstElement)
  throws MessageGenerationException, calsavan.sms.gateway.MessageException,
         IOException
  {
    UDHElement udhElem = (UDHElement)elem;
    int concatSpace = UDH_MAX_SIZE - CONCAT_SPACE;
    int size = buff.size();
    // The header records the element's offset in the current part's text. It must be regenerated
    // after any transfer, because the transfer resets that offset.
    byte[] udhBytes = udhElem.generateUDH(buff.udSize());
    // Not even an empty part can take a header over 139 bytes.
    if( udhBytes.length > (UDH_MAX_SIZE) )
    {//Not possible.
      throw new MessageGenerationException("UDH header to large:"+udhBytes.length);
    }
    if( (size + udhBytes.length) > concatSpace )
    {//Might be at the end of the line to fit.
      if( hasMoreElements )
      {//Can successfully fit in another message.
        buff.transfer(mList);
        udhBytes = udhElem.generateUDH(buff.udSize());
      }
      else if( (mList.size() == 0) &&
               ((size + udhBytes.length) <= UD_MAX_SIZE) )
      {//Storage exceeded, but room for only one message and this it's the 
       //last element so in theory the UDH should more then likely fit.
      }
      else
      {//Can't pack into a single message, flush the elements, hope having
       //a new message will help the situation.
        buff.transfer(mList);
        udhBytes = udhElem.generateUDH(buff.udSize());
      }
      // In every branch the element ends up in the current part; the branches differ only in which
      // part that is.
      buff.writeUDH(udhBytes);
    }
    else
    {//Plenty of room.
      buff.writeUDH(udhBytes);
    }
  }
  private void passFormatedText(
    MessageElement elem, MessageList mList, EMSBuffer buff,
    boolean hasMoreElements, boolean firstElement)
  throws MessageGenerationException, calsavan.sms.gateway.MessageException,
         IOException
  {
    FormatedText text = (FormatedText)elem;
    int size = buff.size();
    byte[] textBytes = text.generateUD();
    // Formatting covers textBytes.length bytes, starting where this text will begin in the current
    // part.
    byte[] formatBytes = text.generateUDH(buff.udSize(),textBytes.length);
    int totalLength = textBytes.length + formatBytes.length;
    int concatSpace = UDH_MAX_SIZE - CONCAT_SPACE;
    if( (size + totalLength) <= concatSpace )
    {
      buff.writeUD(textBytes);
      buff.writeUDH(formatBytes);
    }
    else
    {
      if( hasMoreElements )
      {
        // Split text gets one formatting header per part, each with that part's own start and
        // length.
        splitFormated(buff,mList,textBytes,formatBytes.length,text);
      }
      else if( (mList.size() == 0) &&
                ((size + totalLength) <= UD_MAX_SIZE) )
      {
        buff.writeUD(textBytes);
        buff.writeUDH(formatBytes);
      }
      else
      {
        splitFormated(buff,mList,textBytes,formatBytes.length,text);
      }
    }
  }
  private void splitFormated(
    EMSBuffer buff,
    MessageList mList, byte[] textBytes,
    int headerLen, FormatedText text )
  throws calsavan.sms.gateway.MessageException, IOException
  {
    ByteArrayInputStream stream = new ByteArrayInputStream(textBytes);
    // Each chunk leaves room for its own formatting header as well as the concatenation header.
    int space = (UDH_MAX_SIZE - CONCAT_SPACE) - headerLen;
    //flush what cannot possibly fit anymore
    if( buff.size() > space ) buff.transfer(mList);
    byte[] tmp;
    int num;
    int count = 1;
    while(true)
    {
      tmp = new byte[space - buff.size()];
      num = stream.read(tmp);
      
      if( num == -1 ){ break; }
      // The header is built before the write, while udSize is still this chunk's start offset,
      // with num as its length.
      byte[] newHeader = text.generateUDH( buff.udSize(), num );
      buff.writeUD(tmp,0,num);
      buff.writeUDH(newHeader);
      buff.transfer(mList);
    }
  }
  private void pack( List msgs )
  throws IOException
  {
    byte numMsgs = (byte)msgs.size();
    // Only multipart output gets concatenation headers. A single message gets just the length
    // byte, or nothing if it has no UDH.
    if( numMsgs > 1 )
    {
      byte[] currUDH;
      byte[] newUDH;
      byte key = makeKey();
      for( int i=0;i<numMsgs;i++ )
      {
        Message msg = (Message)msgs.get(i);
        currUDH = msg.getUDH();
        // The concatenation element goes first, then the part's own UDH, and the whole is prefixed
        // with its length. For example, part 2 of 3 with a 4-byte UDH: 5 + 4 = 9, giving 09 00 03
        // key 03 02 followed by the UDH.
        newUDH = addLen( concat(key, numMsgs, i, currUDH) );
        msg.setUDH(newUDH);
      }
    }
    else
    {
      Message msg = (Message)msgs.get(0);
      byte[] currUDH = msg.getUDH();
      if( (currUDH != null) && (currUDH.length > 0) )
      {
        msg.setUDH(addLen(currUDH));
      }
    }
  }
  private byte[] concat( byte key, int total, int num, byte[] udh )
  {
    // Sequence numbers start at 1, so part index 0 is sent as 1.
    byte[] concat = new byte[]{ 0x00, 0x03, key, (byte)total, (byte)(num + 1) };
    byte[] b = null;
    if( udh != null )
    {
      b = new byte[udh.length + concat.length];
      System.arraycopy(concat, 0, b, 0, concat.length);
      System.arraycopy(udh, 0, b, concat.length, udh.length);
    }
    else
    {
      b = new byte[concat.length];
      System.arraycopy(concat, 0, b, 0, concat.length);
    }
    return b;
  }
  private byte[] addLen( byte[] udh )
  {
    // The length byte counts the header bytes after it, not itself.
    byte[] udhl = new byte[]{ (byte)udh.length };
    byte[] b = new byte[udh.length + udhl.length];
    System.arraycopy(udhl, 0, b, 0, udhl.length);
    System.arraycopy(udh, 0, b, udhl.length, udh.length);
    return b;
  }
  /**
   * Called once per pack, so every part of one long message carries the same random reference.
   */
  private byte makeKey()
  {
    byte[] bytes = new byte[1];
    random.nextBytes(bytes);
    return bytes[0];
  }
}

/*
 * Turns a subclass's WBXML body into SMS messages for WAP push. generateMessages places a 4-byte
 * WSP header in front of the body from getContent. If the result fits, it goes out as one message
 * with a 7-byte port-addressing user data header. Otherwise it is cut into 127-byte segments, each
 * carrying a 13-byte header that adds a reference number, a segment total and a 1-based sequence.
 * decodeHexString lets subclasses write digit strings as raw octets.
 */
package calsavan.sms.wappush;

import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.MessageException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * This class is a convenience class for creating WAP Push messages.
 */
public abstract class WapPush
{

  private String destinationAddress = null;
  private int wdpRefNumber = 0;
  private boolean wdpRefNumberSet;
  private int transId = 0;
  /**
   * Shared by all instances; used only to draw a reference number for multi-segment output.
   */
  private static Random randomizer = new Random();

  //Content type octet of the WSP header
  protected int contentType;

  //Used values for contentType field
  protected static final int WSP_CONTENT_TYPE_SL = 0xb0;
  protected static final int WSP_CONTENT_TYPE_SI = 0xae;

  protected static int VERSION_NUMBER = 2; // Using version 1.2

  // Tokens used by WBXML encoding
  protected static int INLINE_STRING_FOLLOWS = 0x03;
  protected static int OPAQUE_DATA_FOLLOWS = 0xc3;
  protected static int END = 1;
  protected static int CHARSET_UTF_8 = 106; //106 for UTF-8
  /**
   * Single-octet tokens that subclasses write in place of a domain suffix in a URL.
   */
  protected static int DOT_COM = 0x85;
  protected static int DOT_EDU = 0x86;
  protected static int DOT_NET = 0x87;
  protected static int DOT_ORG = 0x88;


  /**
   * The address is not checked here; generateMessages rejects a null or empty one.
   */
  public WapPush(String destinationAddress)
  {
    this.destinationAddress = destinationAddress;
  }

  /**
   * Returns the WBXML body only; the WSP header is put in front of it by generateMessages.
   */
  protected abstract byte[] getContent()
      throws WapPushException
      ;


//WDP headers
  public static final int SMS_MAX_SIZE = 140;
  /**
   * Total size of the single-message header, including its own length octet; 140 - 7 leaves 133
   * payload bytes.
   */
  private static final int WDP_MIN_LEN = 7;
  /**
   * Total size of the segmented header; 140 - 13 leaves 127 payload bytes per segment.
   */
  private static final int WDP_MAX_LEN = 13;
  private static final int WDP_IE_ID = 0x05;
  private static final int WDP_PORT_NUMBER_IE_LENGTH = 4;
  private static final int WDP_DESTINATION_PORT_HIGH = 0x0b;
  private static final int WDP_DESTINATION_PORT_LOW = 0x84;
  private static final int WDP_ORIGINATOR_PORT_HIGH = 0x23;
  private static final int WDP_ORIGINATOR_PORT_LOW = 0xf0;
  private static final int WDP_SAR_IE_ID_SHORT = 0x00;
  private static final int WDP_SAR_IE_ID_LONG = 0x08;
  private static final int WDP_SAR_IE_LENGTH_SHORT = 3;
  private static final int WDP_SAR_IE_LENGTH_LONG = 4;

  /**
   * Constructs the wap push WDP header.
   */
  private final byte[] getWDPHeader()
  {
    ByteArrayOutputStream wdpHeader = new ByteArrayOutputStream(WDP_MIN_LEN);

    // The first octet counts the octets after it: 6 = element id, element length 4, and four port
    // octets (destination 0x0b84 = 2948, originator 0x23f0 = 9200).
    wdpHeader.write(WDP_MIN_LEN - 1);
    wdpHeader.write(WDP_IE_ID);
    wdpHeader.write(WDP_PORT_NUMBER_IE_LENGTH);
    wdpHeader.write(WDP_DESTINATION_PORT_HIGH); //Dest. port high
    wdpHeader.write(WDP_DESTINATION_PORT_LOW); //Dest. port low
    wdpHeader.write(WDP_ORIGINATOR_PORT_HIGH); //Orig. port high
    wdpHeader.write(WDP_ORIGINATOR_PORT_LOW); //Orig. port low

    return wdpHeader.toByteArray();
  }

  /**
   * Constructs the concatenated wap push WDP header.
   */
  private final byte[] getWDPHeader(int wdpRefNumber, int totalNoOfSegments,
                                    int segmentCount)
  {
    ByteArrayOutputStream wdpHeader = new ByteArrayOutputStream(WDP_MAX_LEN);

    // 12 octets follow: the 6 port-element octets plus id 0x08, length 4, two reference octets,
    // total and sequence.
    wdpHeader.write(WDP_MAX_LEN - 1);
    wdpHeader.write(WDP_IE_ID);
    wdpHeader.write(WDP_PORT_NUMBER_IE_LENGTH);
    wdpHeader.write(WDP_DESTINATION_PORT_HIGH); //Dest. port high
    wdpHeader.write(WDP_DESTINATION_PORT_LOW); //Dest. port low
    wdpHeader.write(WDP_ORIGINATOR_PORT_HIGH); //Orig. port high
    wdpHeader.write(WDP_ORIGINATOR_PORT_LOW); //Orig. port low
    wdpHeader.write(WDP_SAR_IE_ID_LONG);
    wdpHeader.write(WDP_SAR_IE_LENGTH_LONG);
    // Only the low 16 bits of the reference go out, high octet first; 0x12345 gives 0x23 then
    // 0x45.
    wdpHeader.write( (wdpRefNumber & 0xff00) >> 8);
    wdpHeader.write(wdpRefNumber & 0x00ff);
    // Each count is written as one octet, which is why generateMessages refuses more than 255
    // segments.
    wdpHeader.write(totalNoOfSegments);
    wdpHeader.write(segmentCount);

    return wdpHeader.toByteArray();
  }

  //WSP headers
  private static final int WSP_PDU_TYPE_PUSH = 0x06;
  private static final int WSP_PUSH_HEADERS_LEN = 0x01;

  /**
   * Constructs the wap push WSP header.
   */
  private final byte[] getWSPHeader()
  {
    ByteArrayOutputStream wspHeader = new ByteArrayOutputStream(4);
    // write keeps only the low 8 bits of transId.
    wspHeader.write(transId);
    wspHeader.write(WSP_PDU_TYPE_PUSH);
    // The header length of 1 covers just the content type octet that follows.
    wspHeader.write(WSP_PUSH_HEADERS_LEN);
    wspHeader.write(contentType);
    return wspHeader.toByteArray();
  }

  /**
   * Creates SMS messages of the wap push contents.
   */
  public final Message[] generateMessages() throws WapPushException
  {
    if(destinationAddress == null || destinationAddress.equals(""))
      throw new WapPushException("Destination number null or empty");

    ByteArrayOutputStream content = new ByteArrayOutputStream();
    Message[] messages;
    try
    {
      byte[] wspHeader = getWSPHeader();
      byte[] wbxml = getContent();
      content.write(wspHeader);
      content.write(wbxml);
      // Example: 4 header bytes plus 196 WBXML bytes gives 200, over 133, so getSegments returns
      // 127 and 73 bytes, sent as segments 1 and 2 of 2.
      if(content.size() <= (SMS_MAX_SIZE - WDP_MIN_LEN))
      {
        messages = new Message[1];
        messages[0] = createMessage(content.toByteArray(), getWDPHeader());
      }
      else
      {

        // wdpRefNumberSet stays false here, so each call without setWDPReferenceNumber draws a
        // fresh number; the value drawn is kept and returned by getWDPReferenceNumber.
        if(!wdpRefNumberSet)//Assign a random reference number
          wdpRefNumber = randomizer.nextInt();

        //split into segments and attach a wdp header to each segment
        Vector segments = getSegments(content.toByteArray(),
                                      (SMS_MAX_SIZE - WDP_MAX_LEN));
        int totalSegments = segments.size();
        if(totalSegments > 255)
          throw new WapPushException("Content size is too large for WDP");
        if(totalSegments <1)
          throw new WapPushException("Total segment count must be minimum of 1");
        messages = new Message[totalSegments];
        // i indexes the array from 0 while segmentCount is the 1-based sequence number written
        // into the header.
        for(int i=0, segmentCount=1; i<messages.length; i++, segmentCount++)
        {
          byte[] segmentContent = (byte[])segments.get(i);
          messages[i] = createMessage(segmentContent,
                                      getWDPHeader(wdpRefNumber, totalSegments,
                                                   segmentCount));
        }
      }
    }
    catch(Exception e)
    {
      // Every failure, including a WapPushException from getContent, is wrapped again, with the
      // cause's message as this message.
      throw new WapPushException(e);
    }
    return messages;
  }

  private final Message createMessage(byte[] content, byte[] udh) throws
      MessageException
  {
    Message msg = new Message(content, destinationAddress);
    msg.setUDH(udh);
    return msg;
  }

  /**
   * Reads full chunks until a short read ends the loop; for 254 bytes at 127 it reads 127, 127,
   * then -1 breaks with two segments. Empty content gives an empty Vector.
   */
  public static Vector getSegments(byte[] content, int maxSegmentLength) throws
      IOException
  {
    Vector segments = new Vector();
    ByteArrayInputStream bais = new ByteArrayInputStream(content);
    int segmentLength;
    do
    {
      byte[] paddedSegment = new byte[maxSegmentLength];
      segmentLength = bais.read(paddedSegment, 0, maxSegmentLength);
      //no bytes left when the content is an exact multiple of the segment length
      if(segmentLength < 0)
        break;
      byte[] segment = new byte[segmentLength];
      System.arraycopy(paddedSegment, 0, segment, 0, segmentLength);
      segments.add(segment);
    }
    while(segmentLength == maxSegmentLength);
    return segments;
  }

  /**
   * Retrieves the recipient's mobile number.
   */
  public String getDestinationAddress()
  {
    return destinationAddress;
  }

  /**
   * Sets the recipient's mobile number.
   */
  public void setDestinationAddress(String destinationAddress)
  {
    this.destinationAddress = destinationAddress;
  }


  /**
   * Retrieves the WDP header's 16 bit Reference Number.
   */
  public int getWDPReferenceNumber()
  {
    return wdpRefNumber;
  }

  /**
   * Sets the WDP header's 16 bit Reference Number (0 - 65535).
   */
  public void setWDPReferenceNumber(int wdpRefNumber)
  {
    // Setting the flag makes every later multi-segment call reuse this value instead of a random
    // one.
    this.wdpRefNumber = wdpRefNumber;
    this.wdpRefNumberSet = true;
  }

  /**
   * Retrieves the WSP header's Transaction ID Value
   */
  public int getTransId()
  {
    return transId;
  }

  /**
   * Sets the WSP header's Transaction ID Value (0 - 255).
   */
  public void setTransId(int transId)
  {
    // No range check; only the low 8 bits reach the header.
    this.transId = transId;
  }

  public static final byte decodeByteString(String byteString) throws
      WapPushException
  {
    if(byteString.length() != 2)
      throw new WapPushException(
          "Byte String does not have exactly 2 hexadecimal characters");
    // Character.digit accepts upper or lower case hex and returns -1 for anything else.
    int msNibble = Character.digit(byteString.charAt(0), 16);
    if(msNibble < 0)
      throw new WapPushException(
          "Byte String has a non hexadecimal character : " +
          byteString.charAt(0));
    msNibble <<= 4;
    int lsNibble = Character.digit(byteString.charAt(1), 16);
    if(lsNibble < 0)
      throw new WapPushException(
          "Byte String has a non hexadecimal character : " +
          byteString.charAt(1));
    // Example: "3f" gives 3 << 4 = 48 plus 15 = 63; the cast makes values above 0x7f negative, so
    // "ff" becomes -1.
    return ( (byte) (msNibble + lsNibble));
  }

  public static final byte[] decodeHexString(String hexString) throws
      WapPushException
  {
    // Odd lengths round down and the last character is ignored: "0a1b2" yields 0x0a, 0x1b.
    byte[] byteArray = new byte[hexString.length() / 2];
    for(int i = 0, j = 0; i < byteArray.length; i++, j += 2)
    {
      String byteString = new String(hexString.substring(j, j + 2));
      byteArray[i] = decodeByteString(byteString);
    }
    return byteArray;
  }
}

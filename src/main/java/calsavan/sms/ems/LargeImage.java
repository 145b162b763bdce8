package calsavan.sms.ems;

import java.awt.Image;

/**
Represents the ability to encode a 32x32 image into the smsc gateway format.
Note: the image dimensions must be 32 x 32 pixels.
*/
public class LargeImage extends UserDefinedImage
{
  public static final int DIMENSION = 32;
  
  public LargeImage( Image image )
  {
    super(image);
  }
  byte[] header(int dataSize, int pos)
  throws MessageGenerationException
  {
    // Dimensions are checked when the header is built, not when the image is constructed.
    if( (m_height != DIMENSION) ||
        (m_width != DIMENSION) )
    {
      throw new MessageGenerationException("Invalid image dimensions");
    }
    byte[] bytes = new byte[3];
    bytes[0] = MessageElement.LARGE_IMAGE;
    // The length counts the position byte plus the image data.
    bytes[1] = (byte)(dataSize + 1);
    bytes[2] = (byte)pos;
    return bytes;
  }
  byte elementType()
  {
    return MessageElement.LARGE_IMAGE;
  }
}

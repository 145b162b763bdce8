package calsavan.sms.smartmessaging;

import calsavan.util.OctetList;
import calsavan.util.image.ImageGrabber;

import java.awt.Image;

/**
 * Utility to aid in the construction of a bitmap image for OTA use.
 * The image is loaded and total data is stored.
 * Bitmaps are limited to a depth of 1.
 *
 */
public class OTABitmapEncoder
    implements Encoder
{
    /**
     * Create an OTABitmapEncoder. The image is loaded and a buffer
     * containing the 1/0 value of each pixel.
     * up to a depth of 1 bits per pixel.
     *
     * @param image    The image
     * @throws IllegalArgumentException
     */
    public OTABitmapEncoder(Image image)
        throws IllegalArgumentException
    {
        // Any load failure is printed to standard output and rethrown as IllegalArgumentException
        // without its cause.
        try
        {
            ImageGrabber ig = new ImageGrabber(image);
            m_imageBuffer = ig.loadImage();
            // The mask has 0 for black; an OTA bitmap has 1 for a black pixel.
            invertColours();
            m_width = ig.getWidth();
            m_height = ig.getHeight();
        }
        catch (Exception e)
        {
            System.out.println(e);
            e.printStackTrace(System.out);
            throw new IllegalArgumentException("Failed to load image");
        }
    }

    /**
     * Get the height of the image
     *
     * @return int The height
     */
    public int getHeight()
    {
        return m_height;
    }

    /**
     * Get the width of the iamge
     *
     * @return int The width
     */
    public int getWidth()
    {
        return m_width;
    }

    /**
     * Invert the value of every pixel
     */
    public void invertColours()
    {
        // Any non-zero pixel becomes 0, and only 0 becomes 1.
        for (int i = 0; i < m_imageBuffer.length; i++)
        {
            if (m_imageBuffer[i] == 0)
            {
                m_imageBuffer[i] = 1;
            }
            else
            {
                m_imageBuffer[i] = 0;
            }
        }
    }

    /**
     * Print the pixel values to standard output, one row per line
     */
    private void print()
    {
        for (int i = 0; i < m_imageBuffer.length; i++)
        {
            if (i % m_width == 0)
            {
                System.out.print("\n");
            }
            System.out.print(" " + m_imageBuffer[i]);
        }
        System.out.print("\n");
    }

    /**
     * Clip the image.
     *
     * @param x The top left corner of rectangle, x value
     * @param y The top left corner of rectangle, y value
     * @param width The width to be kept
     * @param height The height to be kept
     * @throws IllegalArgumentException thrown in the event of the clip rectangle 
     *          not lying entirely within the image.
     */
    public void clipImage(int x, int y, int width, int height)
        throws IllegalArgumentException
    {

        // check the parameters
        if ((x < 0) || (y < 0))
        {
            throw new IllegalArgumentException("Invalid top left corner");
        }

        // x equal to m_width passes this check.
        if (x > m_width)
        {
            throw new IllegalArgumentException("Invalid x value");
        }

        if (y > m_height)
        {
            throw new IllegalArgumentException("Invalid y value");
        }

        // The clip must end within the image's width and its height.
        int index;
        if ((x + width > m_width) || (y + height > m_height))
        {
            throw new IllegalArgumentException("Clip is not bounded by image");
        }
        
        // create new collection for the pixel info
        int[] buff = new int[width * height];
        index = 0;
        // copy the rows of the clip
        for (int i = 0; i < height; i++)
        {
            // Source rows are m_width apart. In a 10-wide image, a clip at x=2, y=1 starts at
            // index 12.
            int startRow = ((y + i) * m_width) + x;
            for (int j = 0; j < width; j++)
            {
                buff[index++] = m_imageBuffer[startRow + j];
            }
        }
        
        // The clip replaces the image, so later clips and encodes are relative to the clipped
        // size.
        m_imageBuffer = buff;
        m_width = width;
        m_height = height;
    }

    /**
     * Returns the byte[] of the OTA image with header
     *
     * @return byte[] A binary representation of the image OTA style
     */
    public byte[] encode()
        throws EncodingException
    {
        // The output is the 4-octet header followed directly by the packed pixel bits.
        byte[] header = getHeader();
        byte[] data = packImageData();

        // copy the header and encoded image data into one array 
        int otaLength = header.length + data.length;
        byte[] otaBuffer = new byte[otaLength];
        System.arraycopy(header, 0, otaBuffer, 0, header.length);
        System.arraycopy(data, 0, otaBuffer, header.length, data.length);

        return otaBuffer;
    }

    /**
     * Create the header for the OTA image
     *
     * @return byte[] header
     */
    protected byte[] getHeader()
    {
        byte[] header = new byte[4];

        byte infofield = 0;
        // Width and height are cast to one octet each, so 256 becomes 0. Values over 127 are
        // negative bytes but keep their bits.
        byte width = (byte)m_width;
        byte height = (byte)m_height;
        byte depth = 1;

        // Header order is info field, width, height, depth.
        header[0] = infofield;
        header[1] = width;
        header[2] = height;
        header[3] = depth;

        return header;
    }

    /**
     * Pack the image data, one bit per pixel
     *
     * @return byte[] Array of image data
     */
    protected byte[] packImageData()
    {
        OctetList ol = new OctetList();

        // One bit per pixel in row-major order, e.g. 72x14 pixels give 1008 bits, 126 octets.
        for (int i = 0; i < m_imageBuffer.length; i++)
        {
            ol.write(m_imageBuffer[i], 1);
        }

        return ol.getBytes();
    }

    /**
     * One int per pixel, row-major, width times height long. The -1 sizes are replaced in the
     * constructor or it throws.
     */
    int[] m_imageBuffer;
    int m_width = -1;
    int m_height = -1;
}

package calsavan.sms.smartmessaging;

import calsavan.sms.gateway.Message;

/**
 * Like the ring tone message, a CLI Icon does not use the text field of the
 * user data. The user data field will contain all the binary data needed
 * to specify the CLI Icon.
 *
 * A bitmap encoder will be used to implement the conversion 
 *
 */
public class CLIIcon extends SmartMessageBinary
{
    /**
     * create an empty CLIIcon. The version is hardcoded to 0
     */
    public CLIIcon()  {}

    /**
     * set the image
     */
    public void setCLIIcon(OTABitmapEncoder image) throws IllegalArgumentException
    {
        m_image = image;
    }

    /**
     * get the image
     *
     * @return OTABitmapEncoder the image
     */
    public OTABitmapEncoder getCLIIcon()
    {
        return m_image;
    }

    /**
     * pack the header. add's the version octet
     */
    protected void packHeader() throws MessageGenerationException
    {
        // One version octet: the first character of m_version as a byte, so "0" gives 0x30.
        m_binaryMessage[m_index++] = (byte)m_version.charAt(0);
    }

    /**
     * build message
     *
     * @throws MessageGenerationException 
     */
    protected void packMessageBody()
        throws MessageGenerationException
    {
        super.packMessageBody();

        // The image is required; encoding failures also surface as MessageGenerationException.
        if (m_image == null)
        {
            throw new MessageGenerationException("Image not set");
        }

        byte[] otaImage = null;
        try
        {
            otaImage = m_image.encode();
        }
        catch (EncodingException exc)
        {
            throw new MessageGenerationException("Error encoding image");
        }

        // One octet for the version plus the encoded image. packHeader must run before the copy so
        // the version comes first.
        int length = 1 + otaImage.length;
        
        m_binaryMessage = new byte[length];

        // pack each of the parts onto the array
        packHeader();

        System.arraycopy(otaImage, 0, m_binaryMessage, m_index, otaImage.length);
        m_index += otaImage.length;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    protected void setUDH(Message m) 
    {
        // Fixed seven-octet header. Unlike MultipartMessage.setUDH, this also sets DCS.
        byte[] udh = new byte[7];
        udh[0] = (byte)0x06;
        udh[1] = (byte)0x05;
        udh[2] = (byte)0x04;
        udh[3] = (byte)0x15;
        udh[4] = (byte)0x83;
        udh[5] = (byte)0x15;
        udh[6] = (byte)0x83;
        m.setUDH(udh);
        m.setDCS(0xF5);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////


    private OTABitmapEncoder m_image;
    private String m_version = "0";
}

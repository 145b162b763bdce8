package calsavan.sms.smartmessaging;

/**
 * Utility interface to encode objects to OTA octet streams
 *
 */
public interface Encoder
{
    /**
     * encode the object
     *
     * @return byte[] encoded bitstream
     * @throws EncodingException
     */
    public byte[] encode() throws EncodingException;
}

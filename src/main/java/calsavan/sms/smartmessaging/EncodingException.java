package calsavan.sms.smartmessaging;

/**
 * Exception class for the encoding classes
 *
 */
public class EncodingException
    extends Exception
{
    /**
     * Default constructor
     */
    public EncodingException()
    {
        // Thrown by Encoder.encode; the message classes turn it into MessageGenerationException.
        ;
    }
    
    /**
     * A constructor which can be used to show a better error message
     * 
     * @param error The message describing the error
     */
    public EncodingException(String error)
    {
        super(error);
    }      
}

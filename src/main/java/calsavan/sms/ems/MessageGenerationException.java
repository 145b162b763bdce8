package calsavan.sms.ems;

/**
Exception when generating messages to be transfered.
*/
public class MessageGenerationException extends calsavan.sms.gateway.MessageException
{
  /**
   * Extends MessageException, so catching that also catches generation failures.
   */
  public MessageGenerationException( String msg )
  {
    super(msg);
  }
}

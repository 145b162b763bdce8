/*
 * Checked exception for WAP push building that keeps an optional cause in its own field, read
 * through getContainedThrowable; getCause stays null.
 */
package calsavan.sms.wappush;

public class WapPushException extends Exception
{
  Throwable wrappedThrowable;

  public WapPushException()
  {
    this("");
  }

  public WapPushException(String message)
  {
    this(message, null);
  }

  public WapPushException(String message, Throwable wrappedThrowable)
  {
    super(message);
    this.wrappedThrowable = wrappedThrowable;
  }

  public WapPushException(Throwable wrappedThrowable)
  {
    // The message is copied from the wrapped throwable.
    super(wrappedThrowable.getMessage());
    this.wrappedThrowable = wrappedThrowable;
  }

  public Throwable getContainedThrowable()
  {
    return this.wrappedThrowable;
  }
}

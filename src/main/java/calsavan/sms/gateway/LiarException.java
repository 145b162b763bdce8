/*
 * Checked exception whose only state is the message passed to Exception's constructor.
 */
package calsavan.sms.gateway;

public class LiarException extends Exception {

    public LiarException( String lie )
        {
        super( lie );
        }
}

package calsavan.sms.gateway;

/**
 * The interface provided to facilitate notification of the arrival of MMS Events.
 *
 *
 */
public interface MMSListener extends SMListener {
}/*public interface MMSListener*/

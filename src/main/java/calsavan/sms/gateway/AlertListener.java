package calsavan.sms.gateway;

/**
 * The interface provided to facilitate notification of the arrival of Alert
 * Events.
 *
 */

public interface AlertListener extends SMListener
{

    /**
     * Called to notify the an AlertEvent being received
     *
     * @param ae AlertEvent
     */

    void alertEvent(AlertEvent ae) throws EventDeliveryException;
}

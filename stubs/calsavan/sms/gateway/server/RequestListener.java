/*
 * Stand-in for the SMS gateway server (not rebuilt here): the requests that a client listener
 * passes to the gateway. StandInGateway implements it.
 */
package calsavan.sms.gateway.server;

import calsavan.sms.gateway.BindException;
import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.QueueException;
import calsavan.sms.gateway.SMListener;
import calsavan.sms.gateway.Ticket;

public interface RequestListener
{
    /**
     * Queues the message; statusListener, if given, gets its status event.
     */
    Ticket submit(Message msg, SMListener clientListener, SMListener statusListener) throws QueueException;

    Ticket cancel(Ticket ticket, SMListener clientListener) throws QueueException;

    Ticket replace(Ticket ticket, Message msg, SMListener clientListener) throws QueueException;

    void bind(String queueName, SMListener listener, String accountName, boolean force) throws BindException;

    void unbind(String queueName, SMListener listener) throws BindException;
}

/*
 * Checks that RemoteListenerAdapter hands each message and status event to the wrapped SMListener
 * in the order it receives them. It also checks that the adapter writes the gateway URI it was
 * built with onto each event's ticket. The ticket assertions read the same event objects after
 * delivery, so the URI must be set on the ticket that the event itself carries.
 */
package calsavan.sms.clients.rmi;

import static org.junit.Assert.*;

import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.MessageEvent;
import calsavan.sms.gateway.QueueTicket;
import calsavan.sms.gateway.SMEvent;
import calsavan.sms.gateway.SMListener;
import calsavan.sms.gateway.SMSCTicket;
import calsavan.sms.gateway.StatusEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RemoteListenerAdapterTest
{
    @Test
    public void wrappedListenerGetsEachEventWithTheGatewayURIOnItsTicket() throws Exception
    {
        // Both kinds of event are recorded in one list, so the final assertion also checks their
        // relative order.
        final List<SMEvent> got = new ArrayList<>();
        SMListener client = new SMListener() {
            public void messageEvent(MessageEvent e) { got.add(e); }
            public void statusEvent(StatusEvent e) { got.add(e); }
        };
        RemoteListenerAdapter adapter = new RemoteListenerAdapter(client, "rmi://gw/1");

        Message msg = new Message("hi", "4670000");
        QueueTicket queued = new QueueTicket("1", msg, "t");
        MessageEvent in = new MessageEvent(msg, "queue");
        in.setTicket(queued);
        // The SMSC ticket is built around the queue ticket, so the status event refers to the same
        // message that was queued.
        StatusEvent status = new StatusEvent(new SMSCTicket("s1", msg, "t", queued), StatusEvent.S_DELIVERED);
        adapter.messageEvent(in);
        adapter.statusEvent(status);

        assertEquals(Arrays.asList(in, status), got);
        assertEquals("rmi://gw/1", in.getTicket().getGatewayURI());
        assertEquals("rmi://gw/1", status.getTicket().getGatewayURI());
    }
}

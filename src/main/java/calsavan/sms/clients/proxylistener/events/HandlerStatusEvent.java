/*
 * Converts a StatusEvent to and from an EventStatusEvent packet as a tagged field stream. The
 * event's ticket is written as a nested object, and its concrete type selects both the tag and the
 * event code. On reading, the tag found picks the event code used for readObject, so the receiver
 * decodes the nested ticket with the code that wrote it. Result code, failure message, delivery
 * channel, channel group and receipt flag follow as plain tagged values.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPMarshallException;
import calsavan.rdp.RDPNoHandlerForEventException;
import calsavan.sms.clients.proxylistener.PacketHandlerManager;
import calsavan.sms.gateway.QueueTicket;
import calsavan.sms.gateway.StatusEvent;
import calsavan.sms.gateway.Ticket;
import calsavan.util.log.LogChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HandlerStatusEvent extends HandlerBase {

	/**
	 * Two tags are used for the ticket so the reader can tell from the tag alone which nested code
	 * to decode with.
	 */
	public static final int tag_QUEUETICKET            = 10;
	public static final int tag_SMSCTICKET             = 11;
	public static final int tag_RESULT_CODE            = 12;
	public static final int tag_MESSAGE                = 13;
	public static final int tag_DELIVERY_CHANNEL       = 14;
	public static final int tag_DELIVERY_CHANNEL_GROUP = 15;
	public static final int tag_IS_RECEIPT             = 16;

	public HandlerStatusEvent(PacketHandlerManager phm, LogChannel lc) {
		super(phm, EventCodes.CODE_STATUSEVENT, EventStatusEvent.EVENT_REQ_VERSION, lc);
	}
  
	public void packPacket(RDPEvent event, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
		EventStatusEvent req = (EventStatusEvent)event;
		super.packPacket(event, stream);
		marshal(req.event, stream);
	}

	protected void marshal(StatusEvent event, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
      try {
        Ticket ticket = event.getTicket();
        // A QueueTicket is written under the queue ticket tag and code. Any other ticket, null
        // included since instanceof is false for null, takes the SMSC ticket branch.
        if (ticket instanceof QueueTicket)
          packObject(tag_QUEUETICKET, EventCodes.CODE_QUEUETICKET, EventQueueTicket.EVENT_REQ_VERSION, 
              ticket, stream);
        else
          packObject(tag_SMSCTICKET, EventCodes.CODE_SMSCTICKET, EventSMSCTicket.EVENT_REQ_VERSION, 
              ticket, stream);

        packInt(tag_RESULT_CODE, event.getResultCode(), stream);
        packString(tag_MESSAGE, event.getFailureMessage(), stream);
        packString(tag_DELIVERY_CHANNEL, event.getDeliveryChannel(), 
            stream);
        packString(tag_DELIVERY_CHANNEL_GROUP, 
            event.getDeliveryChannelGroup(), stream);
        packBoolean(tag_IS_RECEIPT, event.isReceipt(), stream);
      }
      catch (RDPNoHandlerForEventException e) {
        lc.exception(e);
        throw new RDPMarshallException(e.getMessage());
      }
	}

	protected void marshal(Object obj, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
    marshal((StatusEvent)obj,	stream);
  }

	public RDPEvent unpackPacket(DataInputStream data) 
      throws IOException, RDPMarshallException {
		EventStatusEvent req = new EventStatusEvent();

		Ticket ticket = null;
		// -2048 is the value a StatusEvent gets when the packet carries no result code tag.
		int resultCode = -2048;
		String message = null;
		String deliveryChannel = null;
		String deliveryChannelGroup = null;
		boolean isReceipt = false;

		try {
			while (data.available() != 0) {
				int tag = data.readInt();
				switch (tag) {
					// Both ticket tags assign the same variable, so if both appear, the later one
					// wins.
					case tag_QUEUETICKET:
                        ticket = (Ticket)readObject(
                            EventCodes.CODE_QUEUETICKET, EventQueueTicket.EVENT_REQ_VERSION, data);
                        break;
					case tag_SMSCTICKET:
                        ticket = (Ticket)readObject(
                            EventCodes.CODE_SMSCTICKET, EventSMSCTicket.EVENT_REQ_VERSION, data);
                        break;
					case tag_RESULT_CODE: resultCode = readInt(data); break;
					case tag_MESSAGE: message = readString(data); break;
          case tag_DELIVERY_CHANNEL: 
                        deliveryChannel = readString(data); break;
          case tag_DELIVERY_CHANNEL_GROUP: 
                        deliveryChannelGroup = readString(data); break;
          case tag_IS_RECEIPT: isReceipt = readBoolean(data); break;
					default: super.unpackField(tag, req, data); break;
				}
			}
      // The ticket, result code and message go through the constructor, and the remaining fields
      // are set afterwards. A packet with no ticket tag builds the event with a null ticket.
      req.event = new StatusEvent(ticket, resultCode, message);
      req.event.setDeliveryChannel(deliveryChannel);
      req.event.setDeliveryChannelGroup(deliveryChannelGroup);
      req.event.setReceipt(isReceipt);
			return req;
		}
		catch (Exception e) {
			lc.exception(e);
			throw new RDPMarshallException(e.getMessage());
		}
	}
}

/*
 * Converts an SMSCTicket to and from the tagged field stream of an EventSMSCTicket packet, using
 * the same pack-then-scan pattern as the queue ticket handler. Besides the common ticket fields,
 * it carries the ticket's QueueTicket and its Message as nested objects. Each nested object is
 * written and read under its own event code and request version. Unpacking collects every field
 * into locals first and builds the SMSCTicket only once the stream is exhausted.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPMarshallException;
import calsavan.rdp.RDPNoHandlerForEventException;
import calsavan.sms.clients.proxylistener.PacketHandlerManager;
import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.QueueTicket;
import calsavan.sms.gateway.SMSCTicket;
import calsavan.util.log.LogChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HandlerSMSCTicket extends HandlerBase {

	public static final int tag_ACCOUNT_NAME           = 10;
	public static final int tag_CANCELABLE             = 11;
	public static final int tag_DELIVERY_CHANNEL       = 12;
	public static final int tag_DELIVERY_CHANNEL_GROUP = 13;
	public static final int tag_GATEWAY_URI            = 14;
	public static final int tag_ID                     = 15;
	/**
	 * From here the numbering departs from the queue ticket handler. Tag 16 means the nested queue
	 * ticket here but the message there, and tags 17 to 19 are shifted by one.
	 */
	public static final int tag_QUEUETICKET            = 16;
	public static final int tag_MESSAGE                = 17;
	public static final int tag_STATE                  = 18;
	public static final int tag_TIMESTAMP              = 19;

	public HandlerSMSCTicket(PacketHandlerManager phm, LogChannel lc) {
		super(phm, EventCodes.CODE_SMSCTICKET, EventSMSCTicket.EVENT_REQ_VERSION, lc);
	}
  
	public void packPacket(RDPEvent event, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
		// Casting before super.packPacket means a wrong event type fails before anything is
		// written.
		EventSMSCTicket req = (EventSMSCTicket)event;
		super.packPacket(event, stream);
		marshal(req.smscTicket, stream);
	}

	protected void marshal(SMSCTicket smscTicket, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
      // An RDPNoHandlerForEventException raised by any write, including the two nested objects, is
      // logged and rethrown as RDPMarshallException with only its message.
      try {
        packString(tag_ACCOUNT_NAME, smscTicket.getAccountName(), stream);
        packBoolean(tag_CANCELABLE, smscTicket.isCancelable(), stream);
        packString(tag_DELIVERY_CHANNEL, smscTicket.getDeliveryChannel(), 
            stream);
        packString(tag_DELIVERY_CHANNEL_GROUP, 
            smscTicket.getDeliveryChannelGroup(), stream);
        packString(tag_GATEWAY_URI, smscTicket.getGatewayURI(), stream);
        // The ID tag carries getSMSCID. unpackPacket passes it back as the first constructor
        // argument.
        packString(tag_ID, smscTicket.getSMSCID(), stream);
        packObject(tag_QUEUETICKET, EventCodes.CODE_QUEUETICKET, EventQueueTicket.EVENT_REQ_VERSION, 
            smscTicket.getQueueTicket(), stream);
        packObject(tag_MESSAGE, EventCodes.CODE_MESSAGE, EventMessage.EVENT_REQ_VERSION, 
            smscTicket.getMessage(), stream);
        packInt(tag_STATE, smscTicket.getState(), stream);
        packString(tag_TIMESTAMP, smscTicket.getTimeStamp(), stream);
      }
      catch (RDPNoHandlerForEventException e) {
        lc.exception(e);
        throw new RDPMarshallException(e.getMessage());
      }
	}

	/**
	 * This untyped entry point casts to SMSCTicket and forwards, so passing another type raises
	 * ClassCastException.
	 */
	protected void marshal(Object obj, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
    marshal((SMSCTicket)obj,	stream);
  }

	public RDPEvent unpackPacket(DataInputStream data) 
      throws IOException, RDPMarshallException {
		EventSMSCTicket req = new EventSMSCTicket();

		String accountName = null;
		boolean cancelable = false;
		String deliveryChannel = null;
		String deliveryChannelGroup = null;
		String gatewayURI = null;
		String id = null;
    // A packet without the nested-queue-ticket tag produces an SMSCTicket whose queue ticket is
    // null. Likewise, a missing state tag leaves state -1 and a missing cancelable tag leaves it
    // false.
    QueueTicket queueTicket = null;
		Message msg = null;
		int state = -1;
		String timeStamp = null;
    
		try {
			// Reading stops when available() returns 0. Fields may come in any order, a duplicate
			// tag overwrites the earlier value, and unknown tags go to the base class's
			// unpackField.
			while (data.available() != 0) {
				int tag = data.readInt();
				switch (tag) {
          case tag_ACCOUNT_NAME: accountName = readString(data); break;
          case tag_CANCELABLE: cancelable = readBoolean(data); break;
          case tag_DELIVERY_CHANNEL: 
                        deliveryChannel = readString(data); break;
          case tag_DELIVERY_CHANNEL_GROUP: 
                        deliveryChannelGroup = readString(data); break;
          case tag_GATEWAY_URI: gatewayURI = readString(data); break;
          case tag_ID: id = readString(data); break;
          case tag_QUEUETICKET: 
                        queueTicket = (QueueTicket)readObject(
                        EventCodes.CODE_QUEUETICKET, EventQueueTicket.EVENT_REQ_VERSION, data);
                        break;
          case tag_MESSAGE:
            msg = (Message)readObject(EventCodes.CODE_MESSAGE, EventMessage.EVENT_REQ_VERSION, data);
            break;
          case tag_STATE: state = readInt(data); break;
          case tag_TIMESTAMP: timeStamp = readString(data); break;
					default: super.unpackField(tag, req, data); break;
				}
			}
			// ID, message, timestamp and queue ticket go through the constructor. The other fields
			// are set afterwards from whatever was read.
			SMSCTicket smscTicket = new SMSCTicket(id, msg, timeStamp, 
          queueTicket);
      smscTicket.setAccountName(accountName);
      smscTicket.setCancelable(cancelable);
      smscTicket.setDeliveryChannel(deliveryChannel);
      smscTicket.setDeliveryChannelGroup(deliveryChannelGroup);
      smscTicket.setGatewayURI(gatewayURI);
      smscTicket.setState(state);
			req.smscTicket = smscTicket;
			return req;
		}
		catch (Exception e) {
			lc.exception(e);
			throw new RDPMarshallException(e.getMessage());
		}
	}
}

/*
 * Converts a QueueTicket to and from the tagged field stream of an EventQueueTicket packet.
 * packPacket runs the base class's packing first, then marshal writes each ticket field as an int
 * tag followed by its value. unpackPacket reads tag/value pairs until the stream reports no bytes
 * left, then rebuilds the ticket. The embedded Message is written and read as a nested object
 * identified by CODE_MESSAGE and the message event version.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPMarshallException;
import calsavan.rdp.RDPNoHandlerForEventException;
import calsavan.sms.clients.proxylistener.PacketHandlerManager;
import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.QueueTicket;
import calsavan.util.log.LogChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HandlerQueueTicket extends HandlerBase {

	/**
	 * Tag numbers apply only within this packet. The SMSC ticket and status event handlers reuse
	 * the same values for other fields.
	 */
	public static final int tag_ACCOUNT_NAME           = 10;
	public static final int tag_CANCELABLE             = 11;
	public static final int tag_DELIVERY_CHANNEL       = 12;
	public static final int tag_DELIVERY_CHANNEL_GROUP = 13;
	public static final int tag_GATEWAY_URI            = 14;
	public static final int tag_ID                     = 15;
	public static final int tag_MESSAGE                = 16;
	public static final int tag_STATE                  = 17;
	public static final int tag_TIMESTAMP              = 18;

	public HandlerQueueTicket(PacketHandlerManager phm, LogChannel lc) {
		super(phm, EventCodes.CODE_QUEUETICKET, EventQueueTicket.EVENT_REQ_VERSION, lc);
	}
  
	public void packPacket(RDPEvent event, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
		// The cast comes before any write, so an event of the wrong type raises ClassCastException
		// before super.packPacket runs.
		EventQueueTicket req = (EventQueueTicket)event;
		super.packPacket(event, stream);
		marshal(req.queueTicket, stream);
	}

	protected void marshal(QueueTicket queueTicket, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
      // An RDPNoHandlerForEventException from any of these writes is logged and rethrown as
      // RDPMarshallException, keeping only its message text.
      try {
        packString(tag_ACCOUNT_NAME, queueTicket.getAccountName(), stream);
        packBoolean(tag_CANCELABLE, queueTicket.isCancelable(), stream);
        packString(tag_DELIVERY_CHANNEL, queueTicket.getDeliveryChannel(), 
            stream);
        packString(tag_DELIVERY_CHANNEL_GROUP, 
            queueTicket.getDeliveryChannelGroup(), stream);
        packString(tag_GATEWAY_URI, queueTicket.getGatewayURI(), stream);
        packString(tag_ID, queueTicket.getID(), stream);
        packObject(tag_MESSAGE, EventCodes.CODE_MESSAGE, EventMessage.EVENT_REQ_VERSION, 
            queueTicket.getMessage(), stream);
        packInt(tag_STATE, queueTicket.getState(), stream);
        packString(tag_TIMESTAMP, queueTicket.getTimeStamp(), stream);
      }
      catch (RDPNoHandlerForEventException e) {
        lc.exception(e);
        throw new RDPMarshallException(e.getMessage());
      }
	}

  /**
   * This untyped entry point casts and forwards to the QueueTicket overload, so any other object
   * type raises ClassCastException.
   */
  protected void marshal(Object obj, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
    marshal((QueueTicket)obj, stream);
  }

	public RDPEvent unpackPacket(DataInputStream data) 
      throws IOException, RDPMarshallException {
		EventQueueTicket req = new EventQueueTicket();

		// These defaults stand for fields absent from the packet. For example, a packet holding
		// only an ID tag yields a ticket that is not cancelable, has state -1, and has null
		// strings and a null message.
		String accountName = null;
		boolean cancelable = false;
		String deliveryChannel = null;
		String deliveryChannelGroup = null;
		String gatewayURI = null;
		String id = null;
		Message msg = null;
		int state = -1;
		String timeStamp = null;
    
		try {
			// Fields may arrive in any order, and a repeated tag overwrites the earlier value.
			// Tags not listed here are handed to the base class's unpackField together with req.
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
          case tag_MESSAGE:
            msg = (Message)readObject(EventCodes.CODE_MESSAGE, EventMessage.EVENT_REQ_VERSION, data);
            break;
          case tag_STATE: state = readInt(data); break;
          case tag_TIMESTAMP: timeStamp = readString(data); break;
					default: super.unpackField(tag, req, data); break;
				}
			}
			// ID, message and timestamp go through the constructor. The remaining fields are
			// applied with setters only after the whole stream has been read.
			QueueTicket queueTicket = new QueueTicket(id, msg, timeStamp);
			queueTicket.setAccountName(accountName);
			queueTicket.setCancelable(cancelable);
			queueTicket.setDeliveryChannel(deliveryChannel);
			queueTicket.setDeliveryChannelGroup(deliveryChannelGroup);
			queueTicket.setGatewayURI(gatewayURI);
			queueTicket.setState(state);
			req.queueTicket = queueTicket;
			return req;
		}
		catch (Exception e) {
			lc.exception(e);
			throw new RDPMarshallException(e.getMessage());
		}
	}
}

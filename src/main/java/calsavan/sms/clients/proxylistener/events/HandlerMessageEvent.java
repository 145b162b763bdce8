/*
 * Packs a MessageEvent as its nested Message, its ticket and three strings, and rebuilds it from
 * the same tags. The Message and the ticket go through packObject and readObject with their own
 * event codes and versions, so they are encoded as their own handlers do it. The strings use plain
 * tags. On reading, fields are collected first and the MessageEvent is built only after the whole
 * body is consumed.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPMarshallException;
import calsavan.rdp.RDPNoHandlerForEventException;
import calsavan.sms.clients.proxylistener.PacketHandlerManager;
import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.MessageEvent;
import calsavan.sms.gateway.QueueTicket;
import calsavan.sms.gateway.Ticket;
import calsavan.util.log.LogChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HandlerMessageEvent extends HandlerBase
{
	public HandlerMessageEvent(PacketHandlerManager phm, LogChannel lc)
	{
		super(phm, EventCodes.CODE_MESSAGEEVENT, EventMessageEvent.EVENT_REQ_VERSION, lc);
	}
	
	public void packPacket(RDPEvent event, DataOutputStream stream)
		throws IOException, RDPMarshallException
	{
		// The cast comes before the base part is written, so a wrong event type fails before
		// anything reaches the stream.
		EventMessageEvent req = (EventMessageEvent) event;
		
		super.packPacket(event, stream);
		marshal( req.event, stream );
	}
	
	protected void marshal( MessageEvent event, DataOutputStream stream )
		throws IOException, RDPMarshallException
	{
		try
		{
		
			packObject( tag_MESSAGE, EventCodes.CODE_MESSAGE, EventMessage.EVENT_REQ_VERSION, event.getMessage(), stream );
		
			{
				Ticket ticket = event.getTicket();
				// Any ticket that isn't a QueueTicket, null included, is sent under the SMSC
				// ticket tag and code.
				if ( ticket instanceof QueueTicket )
				{
					packObject( tag_QUEUETICKET, EventCodes.CODE_QUEUETICKET, EventQueueTicket.EVENT_REQ_VERSION, ticket, stream );
				}
				else
				{
					packObject( tag_SMSCTICKET, EventCodes.CODE_SMSCTICKET, EventSMSCTicket.EVENT_REQ_VERSION, ticket, stream );
				}
			}

		}
		catch ( RDPNoHandlerForEventException e )
		{
			// A missing handler for a nested type is logged and rethrown as a marshal error, and
			// the three strings are then not written.
			lc.exception( e );
			throw new RDPMarshallException( e.getMessage() );
		}
		
		packString( tag_QUEUE_NAME, event.getQueueName(), stream );
		packString( tag_DELIVERY_CHANNEL, event.getDeliveryChannel(), stream );
		packString( tag_DELIVERY_CHANNEL_GROUP, event.getDeliveryChannelGroup(), stream );
	}
	
	protected void marshal(Object obj, DataOutputStream stream)
			throws IOException, RDPMarshallException
	{
		marshal( (MessageEvent) obj, stream );
	}
	
	public RDPEvent unpackPacket(DataInputStream data) throws IOException, RDPMarshallException
	{
		EventMessageEvent req = new EventMessageEvent();
		
		// Locals hold the fields because MessageEvent takes the message and queue name in its
		// constructor; a tag that never arrives leaves its local null.
		Message msg = null;
		String queueName = null;
		Ticket ticket = null;
		String deliveryChannel = null;
		String deliveryChannelGroup = null;
		
		try
		{
			int tag = 0;
			
			while( data.available() != 0 )
			{
				tag = data.readInt();
			
				switch ( tag )
				{
					case tag_MESSAGE:
						msg = (Message) readObject( EventCodes.CODE_MESSAGE, EventMessage.EVENT_REQ_VERSION, data );
						break;
					case tag_QUEUE_NAME:
						queueName = readString( data );
						break;
					case tag_QUEUETICKET:
						ticket = (Ticket) readObject( EventCodes.CODE_QUEUETICKET, EventQueueTicket.EVENT_REQ_VERSION, data );
						break;
					// Both ticket tags feed the same local, so the last ticket tag read wins.
					case tag_SMSCTICKET:
						ticket = (Ticket) readObject( EventCodes.CODE_SMSCTICKET, EventSMSCTicket.EVENT_REQ_VERSION, data );
						break;
					case tag_DELIVERY_CHANNEL:
						deliveryChannel = readString( data );
						break;
					case tag_DELIVERY_CHANNEL_GROUP:
						deliveryChannelGroup = readString( data );
						break;
					default:
						super.unpackField( tag, req, data );
						break;
				}
			}

			// Building the event after the loop means the order of tags on the wire doesn't
			// matter.
			req.event = new MessageEvent( msg, queueName );
			req.event.setTicket( ticket );
			req.event.setDeliveryChannel( deliveryChannel );
			req.event.setDeliveryChannelGroup( deliveryChannelGroup );
		}
		catch ( Exception e )
		{
			// Every failure, IOException and a failed cast included, is logged and rethrown as
			// RDPMarshallException carrying only the message text.
			lc.exception( e );
			throw new RDPMarshallException( e.getMessage() );
		}
		
		return req;
	}
	
	/**
	 * These numbers are local to this handler; other handlers reuse 10 and up for different
	 * fields.
	 */
	public static final int tag_MESSAGE = 10;
	public static final int tag_QUEUE_NAME = 11;
	public static final int tag_QUEUETICKET = 12;
	public static final int tag_SMSCTICKET = 13;
	public static final int tag_DELIVERY_CHANNEL = 14;
	public static final int tag_DELIVERY_CHANNEL_GROUP = 15;
}

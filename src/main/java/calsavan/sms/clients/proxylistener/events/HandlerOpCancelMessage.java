/*
 * Carries a request to cancel a message, identified by its ticket, plus a flag saying whether the
 * requester wants events. The ticket is written through packObject under a tag and event code
 * chosen by its type. It is read back through readObject under whichever tag arrives.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPMarshallException;
import calsavan.rdp.RDPNoHandlerForEventException;
import calsavan.sms.clients.proxylistener.PacketHandlerManager;
import calsavan.sms.gateway.QueueTicket;
import calsavan.sms.gateway.Ticket;
import calsavan.util.log.LogChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HandlerOpCancelMessage extends HandlerBase
{
	public HandlerOpCancelMessage(PacketHandlerManager phm, LogChannel lc)
	{
		super(phm, EventCodes.CODE_OP_CANCEL_MESSAGE, EventOpCancelMessage.EVENT_REQ_VERSION, lc);
	}
	
	public void packPacket(RDPEvent event, DataOutputStream stream)
		throws IOException, RDPMarshallException
	{
		super.packPacket(event, stream);
		
		EventOpCancelMessage req = (EventOpCancelMessage) event;
		
		marshal( req.ticket, req.wantEvents, stream );
	}
	
	protected void marshal( Ticket ticket, boolean wantEvents,  DataOutputStream stream )
		throws IOException, RDPMarshallException
	{
		try
		{
			// A QueueTicket takes the queue tag; any other ticket, null included, takes the SMSC
			// tag.
			if ( ticket instanceof QueueTicket )
			{
				packObject( tag_QUEUETICKET, EventCodes.CODE_QUEUETICKET, EventQueueTicket.EVENT_REQ_VERSION, ticket, stream );
			}
			else
			{
				packObject( tag_SMSCTICKET, EventCodes.CODE_SMSCTICKET, EventSMSCTicket.EVENT_REQ_VERSION, ticket, stream );
			}
		}
		catch ( RDPNoHandlerForEventException e )
		{
			// The failure is logged and rethrown so the caller sees only RDPMarshallException, and
			// the flag is not written in that case.
			lc.exception( e );
			throw new RDPMarshallException( e.getMessage() );
		}
		packBoolean( tag_WANT_EVENTS, wantEvents, stream );
	}
	
	protected void marshal(Object obj, DataOutputStream stream)
			throws IOException, RDPMarshallException
	{
		// Always fails, because packPacket marshals the ticket and the flag separately.
		throw new RDPMarshallException( "Not applicable for this class" );
	}
	
	public RDPEvent unpackPacket(DataInputStream data) throws IOException, RDPMarshallException {
		EventOpCancelMessage req = new EventOpCancelMessage();
		
		try
		{
			int tag = 0;		
			while( data.available() != 0 )
			{
				tag = data.readInt();
		
				switch ( tag )
				{
				// Either ticket tag sets the same field; if both appear, the later one wins.
				case tag_QUEUETICKET:
					req.ticket = (Ticket) readObject( EventCodes.CODE_QUEUETICKET, EventQueueTicket.EVENT_REQ_VERSION, data );
					break;
				case tag_SMSCTICKET:
					req.ticket = (Ticket) readObject( EventCodes.CODE_SMSCTICKET, EventSMSCTicket.EVENT_REQ_VERSION, data );
					break;
				case tag_WANT_EVENTS:
					req.wantEvents = readBoolean( data );
					break;
				default:
					super.unpackField( tag, req, data );
					break;
				}
			}	
		}
		catch ( Exception e )
		{
			// Read failures and cast failures alike are logged and turned into
			// RDPMarshallException.
			lc.exception( e );
			throw new RDPMarshallException( e.getMessage() );
		}
		
		return req;
	}

	public static final int tag_QUEUETICKET = 10;
	public static final int tag_SMSCTICKET = 11;
	public static final int tag_WANT_EVENTS = 12;
}

/*
 * Writes and reads a bind or unbind request for a queue as three tagged fields: the queue name,
 * the bind flag and the force flag. On reading, unknown tags go to HandlerBase.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPMarshallException;
import calsavan.sms.clients.proxylistener.PacketHandlerManager;
import calsavan.util.log.LogChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HandlerOpBindUnbind extends HandlerBase
{
	public HandlerOpBindUnbind(PacketHandlerManager phm, LogChannel lc)
	{
		super(phm, EventCodes.CODE_OP_BIND_UNBIND, EventOpBindUnbind.EVENT_REQ_VERSION, lc);
	}
	
	public void packPacket(RDPEvent event, DataOutputStream stream)
		throws IOException, RDPMarshallException
	{
		super.packPacket(event, stream);
		
		EventOpBindUnbind req = (EventOpBindUnbind) event;
		
		marshal( req.queueName, req.bind, req.force, stream );
	}
	
	protected void marshal( String queueName, boolean bind, boolean force,  DataOutputStream stream )
		throws IOException, RDPMarshallException
	{
		packString( tag_QUEUE_NAME, queueName, stream );
		packBoolean( tag_BIND, bind, stream );
		packBoolean( tag_FORCE, force, stream );
	}
	
	/**
	 * packPacket builds this request from separate fields, so there is no single object to marshal
	 * and this path always fails.
	 */
	protected void marshal(Object obj, DataOutputStream stream)
			throws IOException, RDPMarshallException
	{
		throw new RDPMarshallException( "Not applicable for this class" );
	}
	
	public RDPEvent unpackPacket(DataInputStream data) throws IOException, RDPMarshallException
	{
		EventOpBindUnbind req = new EventOpBindUnbind();
		
		int tag = 0;
		
		// Unlike the other handlers here, read errors are not wrapped and leave as IOException.
		// Tags that never arrive leave whatever values a new EventOpBindUnbind starts with.
		while( data.available() != 0 )
		{
			tag = data.readInt();
		
			switch ( tag )
			{
				case tag_QUEUE_NAME:
					req.queueName = readString( data );
					break;
				case tag_BIND:
					req.bind = readBoolean( data );
					break;
				case tag_FORCE:
					req.force = readBoolean( data );
					break;
				default:
					super.unpackField( tag, req, data );
					break;
			}
		}
		
		return req;
	}

	public static final int tag_QUEUE_NAME = 10;
	public static final int tag_BIND = 11;
	public static final int tag_FORCE = 12;

}

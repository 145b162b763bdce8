/*
 * Converts a gateway Message to and from the tag-value wire format of the proxy listener's RDP
 * events. packPacket lets HandlerBase write its common part first. marshal then writes each
 * Message field under its own int tag, followed by the meta map as key/value pairs. unpackPacket
 * reads tags until the stream is empty and sets the matching field on a fresh Message, passing
 * unknown tags to HandlerBase. Since fields are found by tag, their order on the wire mostly
 * doesn't matter. The exceptions are that each meta value must follow its key, and the body is
 * decoded according to the alphabet of the Message as built so far.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPMarshallException;
import calsavan.sms.clients.proxylistener.PacketHandlerManager;
import calsavan.sms.gateway.Message;
import calsavan.sms.gateway.MessageException;
import calsavan.util.log.LogChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

public class HandlerMessage extends HandlerBase
{
	public HandlerMessage(PacketHandlerManager phm, LogChannel lc)
	{
		// Registers under the message event code and request version, the same pair the other
		// handlers pass to packObject and readObject when they nest a Message.
		super(phm, EventCodes.CODE_MESSAGE, EventMessage.EVENT_REQ_VERSION, lc);
	}
	
	public void packPacket(RDPEvent event, DataOutputStream stream)
		throws IOException, RDPMarshallException
	{
		// HandlerBase writes its own part before the message fields; its tags come back through
		// unpackField in the default branch of unpackPacket.
		super.packPacket(event, stream);
		
		EventMessage req = (EventMessage) event;
		
		marshal( req.msg, stream );
	}
	
	protected void marshal( Message msg,  DataOutputStream stream )
		throws IOException, RDPMarshallException
	{
		// Each packX call writes one tag and its value, and the reader has one case per tag, so a
		// new field needs a constant, a write here and a case there.
		packDate( tag_ACCEPT_TIME, msg.getAcceptTime(), stream );
		packString( tag_ACCOUNT_NAME, msg.getAccountName(), stream );
		packInt( tag_DCS, msg.getDCS(), stream );
		packString( tag_DESTADDR, msg.getDestAddr(), stream );
		packInt( tag_DESTADDR_NPI, msg.getDestAddrNPI(), stream );
		packInt( tag_DESTADDR_TON, msg.getDestAddrTON(), stream );
		packInt( tag_GATEWAY_PRIORITY, msg.getGatewayPriority(), stream );
		// Alphabet 0 sends the body as a string, any other value as raw bytes; the reader makes
		// the same choice from its own Message's alphabet, so both ends must agree on it before
		// this tag is read.
		if ( msg.getAlphabet() == 0 )
		{
			packString( tag_MESSAGE_BODY, msg.getMessageBody(), stream );
		}
		else
		{
			packByteArray( tag_MESSAGE_BODY, msg.getBinaryMessageBody(), stream );
		}
		packInt( tag_PRIORITY, msg.getPriority(), stream );
		packInt( tag_PROTOCOL_ID, msg.getProtocolID(), stream );
		packBoolean( tag_REGISTERED_DELIVERY, msg.isRegisteredDelivery(), stream );
		packBoolean( tag_REPLY_PATH_VALID, msg.isReplyPathValid(), stream );
		packDate( tag_SCHEDULED_DELIVERY_TIME, msg.getScheduledDeliveryTime(), stream );
		packString( tag_SRCADDR, msg.getSrcAddr(), stream );
		packInt( tag_SRCADDR_NPI, msg.getSrcAddrNPI(), stream );
		packInt( tag_SRCADDR_TON, msg.getSrcAddrTON(), stream );
		// The UDH tag is left out when the message has none, so the reader leaves its UDH unset.
		if ( msg.hasUDH() )
		{
			packByteArray( tag_UDH, msg.getUDH(), stream );
		}
		packInt( tag_VALIDITY_PERIOD, msg.getValidityPeriod(), stream );
		
		// The keys are copied before any is written; if the meta map changes during the copy, the
		// copy is taken again
		boolean error = false;
		do
		{
			error = false;
			try
			{
				Set metaKeys = msg.getMetaKeys();
				if ( metaKeys != null )
				{
					// Iterating a copy keeps later map changes from breaking this loop; only the
					// copy itself can throw ConcurrentModificationException, which the catch turns
					// into a retry.
					Iterator i = new ArrayList( metaKeys ).iterator();
					while( i.hasNext() )
					{
						Object key = i.next();
						Object value = msg.getMeta( key );
						// A pair with a null key or value, or with a part that isn't Serializable,
						// is skipped without notice.
						if ( key != null && value != null )
						{
							if ( key instanceof Serializable && value instanceof Serializable )
							{
								// A String key goes out as a plain string; any other key is
								// Java-serialized into a byte array and sent under the
								// serializable tag, which the reader decodes through META_FILTER.
								if ( key instanceof String )
								{
									packString( tag_META_KEY_STRING, (String) key, stream );
								}
								else if ( key instanceof Serializable )
								{
									ByteArrayOutputStream b = new ByteArrayOutputStream();
									new ObjectOutputStream( b ).writeObject( key );
									packByteArray( tag_META_KEY_SERIALIZABLE, b.toByteArray(), stream );
								}
								
								// The same rule holds for the value, which is always written right
								// after its key because the reader pairs a value with the last key
								// it saw.
								if ( value instanceof String )
								{
									packString( tag_META_VALUE_STRING, (String) value, stream );
								}
								else if ( value instanceof Serializable )
								{
									ByteArrayOutputStream b = new ByteArrayOutputStream();
									new ObjectOutputStream( b ).writeObject( value );
									packByteArray( tag_META_VALUE_SERIALIZABLE, b.toByteArray(), stream );
								}
							}
						}
					}
				}
			}
			catch( ConcurrentModificationException ce )
			{
				// The whole copy is taken again until it completes without a concurrent
				// modification.
				error = true;
			}
		}
		while ( error == true );
		
	}
	
	/**
	 * Generic entry point that casts to Message; an argument of any other type throws
	 * ClassCastException.
	 */
	protected void marshal(Object obj, DataOutputStream stream)
			throws IOException, RDPMarshallException
	{
		marshal( (Message) obj, stream );
	}
	
	public RDPEvent unpackPacket(DataInputStream data) throws IOException, RDPMarshallException
	{
		EventMessage req = new EventMessage();
		
		try
		{
			Message msg = new Message();
						
			int tag = 0;
			Object metaKey = null;
			
			// Reads until available() reports no more bytes, so the stream given must hold exactly
			// this packet's body.
			while( data.available() != 0 )
			{
				tag = data.readInt();
			
				switch ( tag )
				{
					case tag_ACCEPT_TIME:
						msg.setAcceptTime( readDate(data) );
						break;
					case tag_ACCOUNT_NAME:
						msg.setAccountName( readString( data ) );
						break;
					case tag_DCS:
						msg.setDCS( readInt( data ) );
						break;
					case tag_DESTADDR:
						msg.setDestAddr( readString( data ) );
						break;
					case tag_DESTADDR_NPI:
						msg.setDestAddrNPI( readInt( data ) );
						break;
					case tag_DESTADDR_TON:
						msg.setDestAddrTON( readInt( data ) );
						break;
					case tag_GATEWAY_PRIORITY:
						msg.setGatewayPriority( readInt( data ) );
						break;
					case tag_MESSAGE_BODY:
						// The alphabet is taken from the Message as built so far, mirroring the
						// choice the writer made.
						if ( msg.getAlphabet() == 0 )
						{
							msg.setMessageBody( readString( data ) );
						}
						else
						{
							msg.setMessageBody( readByteArray( data ) );
						}
						break;
					case tag_PRIORITY:
						msg.setPriority( readInt( data ) );
						break;
					case tag_PROTOCOL_ID:
						msg.setProtocolID( readInt( data ) );
						break;
					case tag_REGISTERED_DELIVERY:
						msg.setRegisteredDelivery( readBoolean( data ) );
						break;
					case tag_REPLY_PATH_VALID:
						msg.setReplyPathValid( readBoolean( data ) );
						break;
					case tag_SCHEDULED_DELIVERY_TIME:
						msg.setScheduledDeliveryTime( readDate( data ) );
						break;
					case tag_SRCADDR:
						msg.setSrcAddr( readString( data ) );
						break;
					case tag_SRCADDR_NPI:
						msg.setSrcAddrNPI( readInt( data ) );
						break;
					case tag_SRCADDR_TON:
						msg.setSrcAddrTON( readInt( data ) );
						break;
					case tag_UDH:
						msg.setUDH( readByteArray( data ) );
						break;
					case tag_VALIDITY_PERIOD:
						msg.setValidityPeriod( readInt( data ) );
						break;
					// The key is only remembered here and applied when the next meta value tag
					// arrives; a key with no following value is dropped, and a new key replaces an
					// unused one.
					case tag_META_KEY_STRING:
						metaKey = readString( data );
						break;
					case tag_META_VALUE_STRING:
						msg.setMeta( metaKey, readString( data ) );
						break;
					case tag_META_KEY_SERIALIZABLE:
						{
							ByteArrayInputStream bin = new ByteArrayInputStream( readByteArray( data ) );
							ObjectInputStream oin = new ObjectInputStream( bin );
							// The filter is set before readObject, so a disallowed class is
							// rejected while the stream is read rather than after the object
							// exists.
							oin.setObjectInputFilter( META_FILTER );
							
							try
							{
								metaKey = oin.readObject();
							}
							catch( ClassNotFoundException e )
							{
								lc.exception( "Unable to unmarshal meta key object", e );
								// A class that can't be loaded is logged and replaced by a
								// placeholder key, so the following value is still stored instead
								// of being paired with the previous key.
								metaKey = "ERROR!";
							}
						}
						break;
					case tag_META_VALUE_SERIALIZABLE:
						{
							ByteArrayInputStream bin = new ByteArrayInputStream( readByteArray( data ) );
							ObjectInputStream oin = new ObjectInputStream( bin );
							oin.setObjectInputFilter( META_FILTER );
							
							try
							{
								msg.setMeta( metaKey, oin.readObject() );
							}
							catch( ClassNotFoundException e )
							{
								// For a value, the failure is only logged and the pair is dropped.
								lc.exception( "Unable to unmarshal meta value object", e );
							}
						}
						break;
					default:
						// Tags not listed here belong to HandlerBase.
						super.unpackField( tag, req, data );
						break;
				}
			}
			
			// req.msg is set only once the loop finishes. A MessageException from any setter is
			// logged and rethrown as RDPMarshallException, while an IOException from reading
			// passes through unchanged.
			req.msg = msg;
		}
		catch ( MessageException e )
		{
			lc.exception( e );
			throw new RDPMarshallException( e.getMessage() );
		}
		
		return req;
	}

	/**
	 * Tag numbers must match on both ends: 10 to 27 are the plain fields, and 50 to 53 are the
	 * meta pairs, either as strings or serialized.
	 */
	public static final int tag_ACCEPT_TIME = 10;
	public static final int tag_ACCOUNT_NAME = 11;
	public static final int tag_DCS = 12;
	public static final int tag_DESTADDR = 13;
	public static final int tag_DESTADDR_NPI = 14;
	public static final int tag_DESTADDR_TON = 15;
	public static final int tag_GATEWAY_PRIORITY = 16;
	public static final int tag_MESSAGE_BODY = 17;
	public static final int tag_PRIORITY = 18;
	public static final int tag_PROTOCOL_ID = 19;
	public static final int tag_REGISTERED_DELIVERY = 20;
	public static final int tag_REPLY_PATH_VALID = 21;
	public static final int tag_SCHEDULED_DELIVERY_TIME = 22;
	public static final int tag_SRCADDR = 23;
	public static final int tag_SRCADDR_NPI = 24;
	public static final int tag_SRCADDR_TON = 25;
	public static final int tag_VALIDITY_PERIOD = 26;
	public static final int tag_UDH = 27;
	public static final int tag_META_KEY_STRING = 50;
	public static final int tag_META_VALUE_STRING = 51;
	public static final int tag_META_KEY_SERIALIZABLE = 52;
	public static final int tag_META_VALUE_SERIALIZABLE = 53;

	/**
	 * Serialized meta keys and values from the peer may only be of the JDK's java.* classes in
	 * java.base or of this project's classes; any other class fails the unpack.
	 */
	private static final ObjectInputFilter META_FILTER =
		ObjectInputFilter.Config.createFilter( "java.base/java.**;calsavan.**;!*" );

}

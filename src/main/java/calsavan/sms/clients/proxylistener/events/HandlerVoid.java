/*
 * Handles CODE_VOID packets, which carry no body fields of their own. Packing writes only what
 * super.packPacket writes, marshal writes nothing, and unpacking passes every tag it finds to the
 * base class's unpackField.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPMarshallException;
import calsavan.sms.clients.proxylistener.PacketHandlerManager;
import calsavan.util.log.LogChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HandlerVoid extends HandlerBase {

	public HandlerVoid(PacketHandlerManager phm, LogChannel lc) {
		super(phm, EventCodes.CODE_VOID, EventVoid.EVENT_REQ_VERSION, lc);
	}
  
	public void packPacket(RDPEvent event, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
		super.packPacket(event, stream);
		EventMessage req = (EventMessage)event;
		// marshal ignores its argument here, so passing null adds nothing to the stream.
		marshal(null, stream);
	}

  protected void marshal(Object obj, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
  }

	public RDPEvent unpackPacket(DataInputStream data) 
      throws IOException, RDPMarshallException {
		EventMessage req = new EventMessage();
    
		// Reading continues until available() reports no bytes, so an empty body returns the new
		// event as constructed.
		while (data.available() != 0) {
			int tag = data.readInt();
			switch (tag) {
				default: super.unpackField(tag, req, data); break;
			}
		}
		return req;
	}
}

/*
 * Encodes and decodes EventGenericResponse as tagged fields after whatever the inherited
 * packPacket writes. Unlike HandlerBase.packObject, the payload is written inline with no length
 * prefix: a tag, a 1 or 0 flag, then the body from the handler registered for objectID. Decoding
 * reads tags until the stream reports nothing available. The object ID tag has to come before the
 * object tag, because the payload handler is looked up by req.objectID. Unknown tags go to the
 * inherited unpackField.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPMarshallException;
import calsavan.rdp.RDPNoHandlerForEventException;
import calsavan.sms.clients.proxylistener.PacketHandlerManager;
import calsavan.util.log.LogChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HandlerGenericResponse extends HandlerBase {

    public static final int tag_ORIGINAL_EVENT_TICKET_ID = 10;
    public static final int tag_RESPONSE_OBJECT_ID = 11;
    public static final int tag_RESPONSE_OBJECT = 12;

    public HandlerGenericResponse(PacketHandlerManager phm, LogChannel lc) {
        super(phm, EventCodes.CODE_GENERICRESPONSE, EventGenericResponse.EVENT_REQ_VERSION, lc);
    }

    public void packPacket(RDPEvent event, DataOutputStream stream)
            throws IOException, RDPMarshallException {
        // The cast runs first, so a wrong event type fails before any bytes are written.
        EventGenericResponse req = (EventGenericResponse) event;

        // The inherited fields are written first, so they come before the response fields on the
        // wire.
        super.packPacket(event, stream);

        marshal(req.originalEventTicketID, req.objectID, req.obj, stream);
    }

    protected void marshal(long originalEventTicketID, int objectID, Object obj,
            DataOutputStream stream)
            throws IOException, RDPMarshallException {
        // Wire order is ticket ID, object ID, then the object flag and body; unpackPacket needs
        // the object ID before it reaches the object.
        packLong(tag_ORIGINAL_EVENT_TICKET_ID, originalEventTicketID, stream);
        packInt(tag_RESPONSE_OBJECT_ID, objectID, stream);

        if (obj != null) {
            packInt(tag_RESPONSE_OBJECT, 1, stream);
            try {
                HandlerBase handlerForObject =
                        (HandlerBase) phm.getPacketHandler(objectID, EventGenericResponse.EVENT_REQ_VERSION);
                handlerForObject.marshal(obj, stream);
            } catch (RDPNoHandlerForEventException e) {
                lc.exception(e);
                throw new RDPMarshallException(e.getMessage());
            }
        } else {
            packInt(tag_RESPONSE_OBJECT, 0, stream);
        }
    }

    /**
     * A response needs objectID to choose its payload handler, so this single-object form always
     * throws, and nesting a response through packObject fails.
     */
    protected void marshal(Object obj, DataOutputStream stream)
            throws IOException, RDPMarshallException {
        throw new RDPMarshallException("Not applicable for this class");
    }

    public RDPEvent unpackPacket(DataInputStream data)
            throws IOException, RDPMarshallException {

        // Fields whose tags never arrive keep their defaults: ticket ID 0, objectID 0 and obj
        // null.
        EventGenericResponse req = new EventGenericResponse();
        try {
            // The loop stops when available() returns 0; for the ByteArrayInputStream that
            // HandlerBase.readObject passes in, that point is the end of the buffer.
            while (data.available() != 0) {
                int tag = data.readInt();
                switch (tag) {
                    case tag_ORIGINAL_EVENT_TICKET_ID:
                        req.originalEventTicketID = readLong(data);
                        break;
                    case tag_RESPONSE_OBJECT_ID:
                        req.objectID = readInt(data);
                        break;
                    case tag_RESPONSE_OBJECT:
                        // A flag of 0 leaves obj null; with 1, the payload handler reads straight
                        // from this stream because no length was written.
                        if (readInt(data) == 1) {
                            HandlerBase handlerForObject =
                                    (HandlerBase) phm.getPacketHandler(req.objectID,
                                    EventGenericResponse.EVENT_REQ_VERSION);
                            EventBase eventForObject = (EventBase) handlerForObject.unpackPacket(data);
                            req.obj = eventForObject.getObject();
                        }
                        break;
                    default:
                        super.unpackField(tag, req, data);
                        break;
                }
            }
        } catch (Exception e) {
            lc.exception(e);
            throw new RDPMarshallException(e.getMessage());
        }

        return req;
    }
}

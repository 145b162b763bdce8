/*
 * Base for the listener's packet handlers, adding nested-object encoding on top of the RDP packet
 * handler. Each handler keeps the manager it uses to look up sibling handlers by event code and
 * version. packObject writes a tag, a presence flag, a byte length and the bytes from the
 * sibling's marshal. readObject reverses this: it reads the flag and length, buffers exactly that
 * many bytes, has the sibling's unpackPacket decode them and returns the resulting event's
 * getObject payload.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPMarshallException;
import calsavan.rdp.RDPNoHandlerForEventException;
import calsavan.rdp.RDPPacketHandlerImpl;
import calsavan.rdp.RDPPacketHandlerManager;
import calsavan.util.log.LogChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class HandlerBase extends RDPPacketHandlerImpl {

    protected RDPPacketHandlerManager phm;
    protected LogChannel lc;

    public HandlerBase(RDPPacketHandlerManager phm, int code, int ver, LogChannel lc) {
        super(code, ver);
        this.phm = phm;
        this.lc = lc;
    }

    /**
     * Writes obj's body in this handler's own layout; packObject calls it on the handler
     * registered for the object's code.
     */
    protected abstract void marshal(Object obj,
            DataOutputStream stream)
            throws IOException, RDPMarshallException;

    protected void packObject(int tagID, int objectID, int objectVersion, Object obj,
            DataOutputStream stream)
            throws IOException, RDPMarshallException, RDPNoHandlerForEventException {
        stream.writeInt(tagID);

        // Layout is int tag, int flag 1 or 0, then, only when the flag is 1, an int byte count
        // followed by that many bytes.
        if (obj != null) {
            stream.writeInt(1);

            // Marshalled into a buffer first because the length has to precede the bytes; a
            // 37-byte body goes out as tag, 1, 37, then the 37 bytes.
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            // Throws ClassCastException if the handler registered for that code and version is not
            // a HandlerBase.
            HandlerBase handlerForObject = (HandlerBase) phm.getPacketHandler(objectID, objectVersion);
            handlerForObject.marshal(obj, ds);
            stream.writeInt(bs.size());
            bs.writeTo(stream);
        } else {
            stream.writeInt(0);
        }
    }

    /**
     * Expects the stream to be positioned just after the tag, because only the presence flag is
     * read here.
     */
    protected Object readObject(int objectID, int objectVersion, DataInputStream data)
            throws IOException, RDPMarshallException, RDPNoHandlerForEventException {
        if (data.readInt() == 0) {
            return null;
        }
        // Looked up before the length is read, so an unknown code raises
        // RDPNoHandlerForEventException before any length or body bytes are consumed.
        HandlerBase handlerForObject = (HandlerBase) phm.getPacketHandler(objectID, objectVersion);
        int length = data.readInt();
        if (length < 0) {
            throw new IOException("Invalid object length: " + length);
        }
        // The initial capacity is capped at 4096 so a large declared length allocates nothing
        // extra up front; the bytes then arrive in chunks of at most 4096, so 10000 bytes take at
        // least three reads: 4096, 4096 and 1808.
        ByteArrayOutputStream bs = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] chunk = new byte[4096];
        int totalBytesRead = 0;
        while (totalBytesRead < length) {
            // read may return fewer bytes than asked for, so the loop runs until exactly length
            // bytes are collected and never reads past them.
            int bytesRead = data.read(chunk, 0, Math.min(chunk.length, length -
                    totalBytesRead));
            if (bytesRead == -1) {
                throw new IOException("EOF reading packet");
            }
            bs.write(chunk, 0, bytesRead);
            totalBytesRead += bytesRead;
        }
        byte[] buf = bs.toByteArray();

        // Decoding from a separate buffer keeps the sibling from reading past this object's bytes
        // into the enclosing stream.
        EventBase eventForObject = (EventBase) handlerForObject.unpackPacket(new DataInputStream(new ByteArrayInputStream(buf)));
        return eventForObject.getObject();
    }
}

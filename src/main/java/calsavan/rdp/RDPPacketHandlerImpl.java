package calsavan.rdp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Base of the packet handlers. A packet is a run of tagged fields: the tag, then the value;
 * strings, dates and byte arrays carry their length first. A null value writes nothing, so the
 * field keeps its default on the other end. Tags below 10 belong to this class.
 */
public abstract class RDPPacketHandlerImpl implements RDPPacketHandler {

    public static final int tag_TICKET_ID = 1;

    private int packetID;
    private int packetVersion;

    public RDPPacketHandlerImpl(int packetID, int packetVersion) {
        this.packetID = packetID;
        this.packetVersion = packetVersion;
    }

    public int getPacketID() {
        return packetID;
    }

    public int getPacketVersion() {
        return packetVersion;
    }

    /**
     * Writes the base fields: the event's ticket id.
     */
    public void packPacket(RDPEvent event, DataOutputStream stream) throws IOException, RDPMarshallException {
        if (event.getTicket() != null) {
            packLong(tag_TICKET_ID, event.getTicket().getID().longValue(), stream);
        }
    }

    public abstract RDPEvent unpackPacket(DataInputStream data) throws IOException, RDPMarshallException;

    /**
     * Reads a base field onto the event; the tag has been read already.
     */
    protected void unpackField(int tag, RDPEvent event, DataInputStream data) throws IOException, RDPMarshallException {
        if (tag != tag_TICKET_ID) {
            throw new RDPMarshallException("Unknown tag " + tag + " in packet " + packetID);
        }
        event.setTicket(new RDPTicket(readLong(data)));
    }

    protected void packInt(int tag, int value, DataOutputStream stream) throws IOException, RDPMarshallException {
        stream.writeInt(tag);
        stream.writeInt(value);
    }

    protected void packLong(int tag, long value, DataOutputStream stream) throws IOException, RDPMarshallException {
        stream.writeInt(tag);
        stream.writeLong(value);
    }

    protected void packBoolean(int tag, boolean value, DataOutputStream stream) throws IOException, RDPMarshallException {
        stream.writeInt(tag);
        stream.writeBoolean(value);
    }

    protected void packString(int tag, String value, DataOutputStream stream) throws IOException, RDPMarshallException {
        if (value != null) {
            packByteArray(tag, value.getBytes(StandardCharsets.UTF_8), stream);
        }
    }

    protected void packByteArray(int tag, byte[] value, DataOutputStream stream) throws IOException, RDPMarshallException {
        if (value != null) {
            stream.writeInt(tag);
            stream.writeInt(value.length);
            stream.write(value);
        }
    }

    /**
     * A date goes as the text of its milliseconds.
     */
    protected void packDate(int tag, Date value, DataOutputStream stream) throws IOException, RDPMarshallException {
        if (value != null) {
            packString(tag, String.valueOf(value.getTime()), stream);
        }
    }

    protected int readInt(DataInputStream data) throws IOException, RDPMarshallException {
        return data.readInt();
    }

    protected long readLong(DataInputStream data) throws IOException, RDPMarshallException {
        return data.readLong();
    }

    protected boolean readBoolean(DataInputStream data) throws IOException, RDPMarshallException {
        return data.readBoolean();
    }

    protected String readString(DataInputStream data) throws IOException, RDPMarshallException {
        return new String(readByteArray(data), StandardCharsets.UTF_8);
    }

    protected byte[] readByteArray(DataInputStream data) throws IOException, RDPMarshallException {
        byte[] value = new byte[data.readInt()];
        data.readFully(value);
        return value;
    }

    protected Date readDate(DataInputStream data) throws IOException, RDPMarshallException {
        return new Date(Long.parseLong(readString(data)));
    }
}

package calsavan.rdp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Packs and unpacks the events of one packet id and version.
 */
public interface RDPPacketHandler {

    int getPacketID();

    int getPacketVersion();

    void packPacket(RDPEvent event, DataOutputStream stream) throws IOException, RDPMarshallException;

    /**
     * Reads one event from a stream that holds exactly its bytes.
     */
    RDPEvent unpackPacket(DataInputStream data) throws IOException, RDPMarshallException;
}

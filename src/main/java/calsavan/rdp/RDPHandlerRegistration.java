package calsavan.rdp;

/**
 * A packet id and version that one end has a handler for; the ends exchange these on connecting.
 */
public class RDPHandlerRegistration {

    private int packetID;
    private int packetVersion;

    public RDPHandlerRegistration(int packetID, int packetVersion) {
        this.packetID = packetID;
        this.packetVersion = packetVersion;
    }

    public int getPacketID() {
        return packetID;
    }

    public int getPacketVersion() {
        return packetVersion;
    }
}

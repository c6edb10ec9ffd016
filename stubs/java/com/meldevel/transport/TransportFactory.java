// Stand-in for the maker's framework library com.meldevel (not available).
package com.meldevel.transport;

public class TransportFactory {
    public static Packet createPacket() {
        return new Packet();
    }
}

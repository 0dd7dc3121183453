/*
 * Wraps a packet header. copy also copies the header, so the copy shares no header object with the
 * source.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets;

public class MDP3Packet {
    public MDP3PacketHeader header;

    public MDP3Packet(MDP3PacketHeader header) {
        this.header = header;
    }

    public MDP3Packet copy(){
        return new MDP3Packet(header.copy());
    }

    @Override
    public String toString() {
        return "MDP3Packet{" +
                "header=" + header +
                '}';
    }
}

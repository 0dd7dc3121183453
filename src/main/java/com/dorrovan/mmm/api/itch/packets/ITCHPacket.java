/*
 * Wraps a decoded packet header; copy builds a new packet around a copy of the header made by the
 * header's own copy method.
 */
package com.dorrovan.mmm.api.itch.packets;

public class ITCHPacket {

    public ITCHPacketHeader header;

    public ITCHPacket(ITCHPacketHeader header) {
        this.header = header;
    }

    public ITCHPacket copy() {
        return  new ITCHPacket(header.copy());
    }

    @Override
    public String toString() {
        return "ITCHPacket{" +
                "header=" + header +
                '}';
    }
}

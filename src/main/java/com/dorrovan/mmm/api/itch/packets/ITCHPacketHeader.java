/*
 * Reads the fixed 20-byte packet header from a buffer and duplicates it. The header holds ten
 * session bytes, an eight-byte sequence number and a two-byte message count, and 10 + 8 + 2
 * matches LENGTH.
 */
package com.dorrovan.mmm.api.itch.packets;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ITCHPacketHeader {
    public static final int LENGTH = 20;
    public char[] session = new char[10];
    public long seqNum;
    public short msgCount;

    public ITCHPacketHeader() {
    }

    public void deSerialize(ByteBuffer buffer) {
        for(int i = 0; i < session.length; i++ ) {
            // Each byte becomes one char with no charset decoding, and a negative byte widens to a
            // char near 0xFFFF.
            session[i] = (char) buffer.get();
        }

        seqNum = buffer.getLong();
        msgCount = buffer.getShort();
    }

    public ITCHPacketHeader copy() {
        ITCHPacketHeader packetHeader = new ITCHPacketHeader();
        // The session array is copied, so changing the copy's session leaves this header's session
        // untouched.
        packetHeader.session = Arrays.copyOf(session, session.length);
        packetHeader.seqNum = seqNum;
        packetHeader.msgCount = msgCount;
        return packetHeader;
    }

    @Override
    public String toString() {
        return "ITCHPacketHeader{" +
                ", session=" + String.valueOf(session) +
                ", seqNum=" + seqNum +
                ", msgCount=" + msgCount +
                '}';
    }
}

/*
 * Holds the 12-byte MDP3 packet header: an int sequence number followed by a long sending time, 4
 * + 8 bytes. deSerialize reads both in the buffer's byte order. copy returns a new instance
 * holding the same values.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets;

import java.nio.ByteBuffer;

public class MDP3PacketHeader {

    public static final int LENGTH = 12;
    public int msgSeqNum;
    public long sendingTime;

    public MDP3PacketHeader() {
    }

    public MDP3PacketHeader(int msgSeqNum, long sendingTime) {
        this.msgSeqNum = msgSeqNum;
        this.sendingTime = sendingTime;
    }

    /**
     * Reads exactly 12 bytes from the current position.
     */
    public void deSerialize(ByteBuffer buffer) {
        this.msgSeqNum = buffer.getInt();
        this.sendingTime = buffer.getLong();
    }

    public MDP3PacketHeader copy(){
        return new MDP3PacketHeader(msgSeqNum, sendingTime);
    }

    @Override
    public String toString() {
        return "MDP3PacketHeader{" +
                ", msgSeqNum=" + msgSeqNum +
                ", sendingTime=" + sendingTime +
                '}';
    }
}

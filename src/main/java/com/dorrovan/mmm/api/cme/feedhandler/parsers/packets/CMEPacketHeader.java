/*
 * Value holder for a packet's sequence number and sub-channel id; LENGTH is their size in bytes, 4
 * for the int plus 1 for the byte.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers.packets;

public class CMEPacketHeader {
    public int seqNum;
    public byte subChannelId;

    public CMEPacketHeader(int seqNum, byte subChannelId) {
        this.seqNum = seqNum;
        this.subChannelId = subChannelId;
    }

    public static final int LENGTH = 4+1;

    public String toString() {
        return "CMEPacketHeader{"+
            "seqNum="+seqNum+
            ", subChannelId="+subChannelId+
        '}';
    }
}

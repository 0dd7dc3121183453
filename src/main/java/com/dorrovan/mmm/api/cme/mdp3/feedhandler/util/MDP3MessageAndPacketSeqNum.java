/*
 * Pairs a decoded message group with the sequence number of the packet that carried it, as an
 * immutable holder.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util;

import com.dorrovan.mmm.api.binaryfix.data.Group;

public class MDP3MessageAndPacketSeqNum {
    public final Group message;
    public final long packetSeqNum;

    public MDP3MessageAndPacketSeqNum(Group message, long packetSeqNum) {
        this.message = message;
        this.packetSeqNum = packetSeqNum;
    }
}

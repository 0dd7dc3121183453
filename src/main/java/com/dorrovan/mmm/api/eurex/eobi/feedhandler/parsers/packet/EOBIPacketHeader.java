/*
 * Describes the header at the start of each EOBI packet; deSerialize reads a 4-byte int then an
 * 8-byte long, matching LENGTH of 12. Only msgSeqNum and sendingTime are filled by deSerialize,
 * the two-argument constructor and copy; the other fields keep what they held, zero for a new
 * instance.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet;

import java.nio.ByteBuffer;

public class EOBIPacketHeader {

    public static final int LENGTH = 12;
    public int msgSeqNum ;
    public int applSeqNum ;
    public int marketSegmandID ;
    public int partitionID ;
    public int completionIndicator ;
    public int applSeqResetIndicator ;
    public long sendingTime ; // Time at which the packet was emitted

    public EOBIPacketHeader() {
    }

    public EOBIPacketHeader(int msgSeqNum, long sendingTime) {
        this.msgSeqNum = msgSeqNum;
        this.sendingTime = sendingTime;
    }

	public void deSerialize(ByteBuffer aBuffer) {
		 msgSeqNum = aBuffer.getInt();
         sendingTime = aBuffer.getLong();
		
	}

	/*
     * Create shallow copy of object
     */
    public EOBIPacketHeader copy() {
        return new EOBIPacketHeader(msgSeqNum, sendingTime);
    }

    @Override
    public String toString() {
        return "EOBIPacketHeader{" +
        		", msgSeqNum=" + msgSeqNum + ", sendingTime=" + sendingTime
                + '}';
    }

}

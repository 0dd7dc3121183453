/*
 * Holds the fixed header of a feed packet, read in order from a ByteBuffer: session number,
 * sequence number, message count and send time.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.packets;

import java.nio.ByteBuffer;

public class ICEPacketHeader {

	public short sessionNum; 
	public int sequenceNum;
	public short numOfMessages;
	public long sendTime;

	/**
	 * Equals the bytes deSerialize reads: 2 + 4 + 2 + 8 = 16.
	 */
	public static final int LENGTH = 16;

	/**
	 * Reads at the buffer's current position in its byte order and advances it by LENGTH bytes;
	 * throws BufferUnderflowException if fewer bytes remain.
	 */
	public void deSerialize(ByteBuffer in) {
		this.sessionNum = in.getShort();
		this.sequenceNum = in.getInt();
		this.numOfMessages = in.getShort();
		this.sendTime = in.getLong();
	}

	public ICEPacketHeader copy() {
		ICEPacketHeader cph = new ICEPacketHeader();
		cph.sessionNum = this.sessionNum;
		cph.sequenceNum = this.sequenceNum;
		cph.numOfMessages = this.numOfMessages;
		cph.sendTime = this.sendTime;
		return cph;
	}

	@Override
	public String toString() {
		return "ICEPacketHeader{" + "sessionNum=" + sessionNum + ", sequenceNum=" + sequenceNum +
				", numOfMessages=" + numOfMessages + ", sendTime=" + sendTime +
				'}';
	}
}

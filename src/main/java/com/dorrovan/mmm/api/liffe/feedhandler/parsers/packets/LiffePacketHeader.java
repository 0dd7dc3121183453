/*
 * Holds the fields common to each packet: length, packet type, sequence number, send time, stream
 * id, delivery flag and message count. All fields are public and mutable. The no-argument
 * constructor leaves the ints at zero and type at null so they can be filled in one by one, while
 * the full constructor sets all seven at once.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets;

public class LiffePacketHeader {
	/**
	 * A class-wide constant, separate from the per-instance length field.
	 */
	public static final int LENGTH = 16;
	
	public int length;
	public LiffePacketType type;
	public int sequenceNum;
	public int sendTime;
	public int streamId;
	public int deliveryFlag;
	public int numOfMessages;
	
	public LiffePacketHeader() {
	
	}
	
	public LiffePacketHeader(int length, LiffePacketType type, int sequenceNum, int sendTime, int streamId, int deliveryFlag, int numOfMessages) {
		this.length = length;
		this.type = type;
		this.sequenceNum = sequenceNum;
		this.sendTime = sendTime;
		this.streamId = streamId;
		this.deliveryFlag = deliveryFlag;
		this.numOfMessages = numOfMessages;
	}
	
	@Override
	public String toString() {
		return "LiffePacketHeader{" +
				"length=" + length +
				", type=" + type +
				", sequenceNum=" + sequenceNum +
				", sendTime=" + sendTime +
				", streamId=" + streamId +
				", deliveryFlag=" + deliveryFlag +
				", numOfMessages=" + numOfMessages +
				'}';
	}	
}

package com.dorrovan.mmm.api.liffe.feedhandler.util;

import org.openfast.Message;

/**
 * Pairs a decoded message with the sequence number of the packet it came in, so ordering can be
 * checked against packets.
 */
public class MessageAndPacketSeqNum {

	public final Message message;
	public final long packetSeqNum;

	public MessageAndPacketSeqNum(Message message, long packetSeqNum) {
		this.message = message;
		this.packetSeqNum = packetSeqNum;
	}
}

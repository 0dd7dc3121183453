/*
 * A packet carrying the header plus the next sequence number, which is assigned after
 * construction.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets;

public class LiffeSeqNumResetPacket extends LiffePacket {
	public LiffeSeqNumResetPacket(LiffePacketHeader header) {
		super(header);
	}
	
	public int nextSeqNum;
}

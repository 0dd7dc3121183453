/*
 * A packet holding the header plus an optional snapshot marker and a last sequence number, with a
 * toString that prints all three.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets;

public class LiffeMarketPacket extends LiffePacket {
	public LiffeMarketPacket(LiffePacketHeader header) {
		super(header);
	}
	
	@Override
	public String toString() {
		return "LiffeMarketPacket{" +
				"header=" + header +
				"type=" + type +
				", lastSeqNum=" + lastSeqNum +
				'}';
	}
	
	/**
	 * Neither field is a constructor argument; they start at null and -1 until whoever builds the
	 * packet assigns them.
	 */
	public LiffeSnapshotType type = null;
	public int lastSeqNum = -1;
}

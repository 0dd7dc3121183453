/*
 * A packet that asks for a refresh, carrying a source id string alongside the header.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets;

public class LiffeRefreshRequestPacket extends LiffePacket {
	/**
	 * 36 equals LiffePacketHeader.LENGTH (16) plus SRC_ID_LENGTH (20).
	 */
	public static final int LENGTH = 36;
	public static final int SRC_ID_LENGTH = 20;
	
	public String srcId;
	
	public LiffeRefreshRequestPacket(LiffePacketHeader header, String srcId) {
		super(header);
		this.srcId = srcId;
	}
}

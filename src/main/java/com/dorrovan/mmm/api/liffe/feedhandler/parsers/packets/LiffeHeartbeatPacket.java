/*
 * A packet that carries only the shared header and adds no fields of its own.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets;

public class LiffeHeartbeatPacket extends LiffePacket {
	
	public LiffeHeartbeatPacket(LiffePacketHeader header) {
		super(header);
	}
}

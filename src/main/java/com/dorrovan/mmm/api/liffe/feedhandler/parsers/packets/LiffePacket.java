/*
 * Abstract base for the packet classes, holding the parsed LiffePacketHeader in a public field
 * that subclasses and callers read directly.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets;

public abstract class LiffePacket {
	public LiffePacketHeader header;
	
	public LiffePacket(LiffePacketHeader header) {
		this.header = header;
	}
	
	@Override
	public String toString() {
		return "LiffePacket{" +
				"header=" + header +
				'}';
	}

}

/*
 * Holds one packet's header; copy builds a new packet around a field-by-field copy of that header.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.packets;

public class ICEPacket {

	public ICEPacketHeader header;

	public ICEPacket(ICEPacketHeader header) {
		this.header = header;

	}

	public ICEPacket copy() {
		return new ICEPacket(header.copy());
	}

	@Override
	public String toString() {
		return "ICEPacket{header=" + header + '}';
	}
}

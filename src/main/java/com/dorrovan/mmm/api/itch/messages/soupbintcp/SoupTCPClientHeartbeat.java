/*
 * Builds the client heartbeat packet, a header with no body. It is encoded once into a cached
 * three-byte buffer and rewound on every call, so each send starts at position 0.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import java.nio.ByteBuffer;

/**
 * Client heartbeat request; consists of the header only.
 *
 */
public class SoupTCPClientHeartbeat extends SoupTCPRequest {

	public static final short MESSAGE_LENGTH = 3;
	
	public SoupTCPClientHeartbeat() {
		// The length counts only the type byte; adding the two-byte length field gives
		// MESSAGE_LENGTH 3.
		this.packetLength = 1;
		this.packetType = SoupTCPPacketTypes.ClientHeartbeat.getId();		
	}

	@Override
	public ByteBuffer serialize() {
		if(this.serializedContent == null) {
			this.serializedContent = ByteBuffer.allocate(MESSAGE_LENGTH);
			this.serializeHeader();
		}
		serializedContent.rewind();
		return serializedContent;
	}
}

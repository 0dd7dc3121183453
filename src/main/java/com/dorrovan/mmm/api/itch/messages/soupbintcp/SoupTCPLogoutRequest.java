/*
 * Builds the logout packet, a header with no body. It is encoded once into a cached three-byte
 * buffer and rewound on every call to serialize.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import java.nio.ByteBuffer;

public class SoupTCPLogoutRequest extends SoupTCPRequest {

	public static final short MESSAGE_LENGTH = 3;

	public SoupTCPLogoutRequest() {
		this.packetLength = 1;
		this.packetType = SoupTCPPacketTypes.Logout.getId();
	}

	@Override
	public ByteBuffer serialize() {
		if(serializedContent == null) {
			serializedContent = ByteBuffer.allocate(MESSAGE_LENGTH);
			serializeHeader();
		}
		// Rewinding before each return lets the same buffer be written out again from the start.
		serializedContent.rewind();
		return serializedContent;	
	}
}

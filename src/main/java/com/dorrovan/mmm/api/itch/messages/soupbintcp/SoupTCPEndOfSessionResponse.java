/*
 * Represents the end-of-session packet, which has no body, so deSerialize reads nothing from the
 * buffer.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import java.nio.ByteBuffer;

public class SoupTCPEndOfSessionResponse extends SoupTCPResponse {

	public SoupTCPEndOfSessionResponse(short msgBodyLength) {
		this.packetLength = msgBodyLength;
		this.packetType = SoupTCPPacketTypes.EndOfSession.getId();
	}
	
	//No Fields to De-Serialize
	public void deSerialize(ByteBuffer content) {	}
}

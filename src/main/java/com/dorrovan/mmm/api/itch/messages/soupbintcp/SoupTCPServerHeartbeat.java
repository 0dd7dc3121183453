/*
 * Represents the server heartbeat, a packet with no body, so deSerialize reads nothing from the
 * buffer.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import java.nio.ByteBuffer;

public class SoupTCPServerHeartbeat extends SoupTCPResponse {

	public SoupTCPServerHeartbeat(short msgBodyLength) {
		this.packetLength = msgBodyLength;
		this.packetType = SoupTCPPacketTypes.ServerHeartbeat.getId();
	}
	
	//No Fields to De-Serialize
	public void deSerialize(ByteBuffer content) {	}
}

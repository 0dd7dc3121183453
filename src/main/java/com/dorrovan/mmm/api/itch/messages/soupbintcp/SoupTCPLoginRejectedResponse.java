/*
 * Reads a login-rejected body, a single reason byte, and turns it into a readable reason in
 * toString after the header fields.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import java.nio.ByteBuffer;

public class SoupTCPLoginRejectedResponse extends SoupTCPResponse {

	private static char UNAUTHORIZED_REJECT = 'A';
	private static char SESSION_UNAVAILABLE_REJECT = 'S';
	
	/**
	 * Stays a space until deSerialize reads the one body byte.
	 */
	public char rejectReasonCode = ' ';
	
	public SoupTCPLoginRejectedResponse(short msgBodyLength) {
		this.packetLength = msgBodyLength;
		this.packetType = SoupTCPPacketTypes.LoginRejected.getId();
	}
	
	@Override
	public void deSerialize(ByteBuffer content) {
		this.rejectReasonCode = (char)content.get();
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("rejectReasonCode=");str.append(rejectReasonCode);str.append(LOG_FLD_DELIMITER);
		str.append("rejectReason=");
		// Only 'A' selects the credentials text. 'S', any other code and the default space all
		// print the session text, so SESSION_UNAVAILABLE_REJECT does not take part in the choice.
		str.append((rejectReasonCode == UNAUTHORIZED_REJECT) ? 
				    "Invalid username or password" : 
				    "Requested session is invalid or unavailable");
		str.append(LOG_FLD_DELIMITER);
		return str.toString();
	}
}

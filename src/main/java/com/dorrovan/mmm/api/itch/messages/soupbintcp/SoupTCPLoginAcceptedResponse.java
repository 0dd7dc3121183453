/*
 * Reads a login-accepted body into two fixed-width char arrays, the ten-char session and the
 * twenty-char sequence number. Each byte is cast to a char, and toString prints both after the
 * header fields.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import java.nio.ByteBuffer;

public class SoupTCPLoginAcceptedResponse extends SoupTCPResponse {

	public char[] session = new char[10];
	public char[] sequenceNumber = new char[20];
	
	public SoupTCPLoginAcceptedResponse(short msgBodyLength) {
		this.packetLength = msgBodyLength;
		this.packetType = SoupTCPPacketTypes.LoginAccepted.getId();
	}
	
	@Override
	public void deSerialize(ByteBuffer content) {
		// Consumes exactly 30 bytes, session first. A shorter body makes ByteBuffer.get throw
		// BufferUnderflowException, and a second call overwrites the same arrays.
		for(int i=0; i<session.length; i++) {
			session[i] = (char)content.get();
		}
		for(int i=0; i<sequenceNumber.length; i++) {
			sequenceNumber[i] = (char)content.get();
		}
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("session=");str.append(session);str.append(LOG_FLD_DELIMITER);
		str.append("sequenceNumber=");str.append(sequenceNumber);str.append(LOG_FLD_DELIMITER);
		return str.toString();
	}
}

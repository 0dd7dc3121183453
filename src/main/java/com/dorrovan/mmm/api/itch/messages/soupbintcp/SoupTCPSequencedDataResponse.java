/*
 * Wraps one ITCH message carried in a sequenced-data packet. The first body character selects the
 * ITCH type, ITCHMessageUtil.getITCHMsgByType supplies the matching message object, and that
 * object parses the rest. Binary input comes through deSerialize, and text input through the
 * String constructor.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;
import com.dorrovan.mmm.api.itch.ITCHMessageUtil;
import com.dorrovan.mmm.api.itch.messages.ITCHMessage;

import java.nio.ByteBuffer;

public class SoupTCPSequencedDataResponse extends SoupTCPResponse {

	public ITCHMessage message;
	
	public SoupTCPSequencedDataResponse(short msgBodyLength) {
		this.packetLength = msgBodyLength;
		this.packetType = SoupTCPPacketTypes.SequencedData.getId();
	}
	
	/**
	 * The type character is removed with substring(1) before the message parses the rest.
	 * packetLength and packetType keep their defaults on this path, and an empty string throws at
	 * charAt(0).
	 */
	public SoupTCPSequencedDataResponse(String body) {
		char type = body.charAt(0);
		this.message = ITCHMessageUtil.getITCHMsgByType(ITCHMessageTypes.getByType(type));
		message.deSerialize(body.substring(1));
	}

	@Override
	public void deSerialize(ByteBuffer content) {
		// Consumes one byte for the type, so message.deSerialize starts at the first byte of the
		// ITCH body.
		char type = (char)content.get();
		this.message = ITCHMessageUtil.getITCHMsgByType(ITCHMessageTypes.getByType(type));
		message.deSerialize(content);
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("message=");str.append(message);str.append(LOG_FLD_DELIMITER);
		return str.toString();
	}
}

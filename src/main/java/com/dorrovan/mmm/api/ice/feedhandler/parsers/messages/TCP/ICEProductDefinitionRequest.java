package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

/**
 * Asks for the definitions of one market type: sequence id (4), market type (2) and security type
 * (1: 'F' futures, 'O' options, 'D' futures strategies), 10 bytes with the header.
 */
public class ICEProductDefinitionRequest extends ICERequest {

	/**
	 * 3 header + 4 sequence id + 2 market type + 1 security type = 10.
	 */
	public static final short MESSAGE_LENGTH = 10;

	public short MarketType;
	public char SecurityType;

	public ICEProductDefinitionRequest() {
		super();
		this.messageType = ICEMessageTypes.ProductDefinition.getId();
		// The body length is 7, the message length without the 3-byte header.
		this.msgBodyLength = MESSAGE_LENGTH - HEADER_LENGTH;
	}

	@Override
	public ByteBuffer serialize() {
		this.serializedContent = ByteBuffer.allocate(MESSAGE_LENGTH);
		this.serializeHeader();
		this.serializedContent.putInt(this.requestSeqID);
		this.serializedContent.putShort(this.MarketType);
		// Only the low byte of the char is sent.
		this.serializedContent.put((byte) this.SecurityType);
		this.serializedContent.rewind();
		return this.serializedContent;
	}

	@Override
	public String toString() {
		return super.toString() + "MarketType=" + MarketType + LOG_FLD_DELIMITER + "SecurityType=" + SecurityType + LOG_FLD_DELIMITER;
	}
}

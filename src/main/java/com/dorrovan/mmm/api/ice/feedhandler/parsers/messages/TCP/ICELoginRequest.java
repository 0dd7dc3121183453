/*
 * Builds the ICE login request as one 69-byte buffer: the ICERequest header, then the sequence id,
 * user name, password, strip-info flag and a zero reserved byte, in that order.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

/**
 * Login: sequence id (4), user name (30), password (30), strip info flag (1) and a reserved byte,
 * 66 body bytes after the 3-byte header.
 */
public class ICELoginRequest extends ICERequest {

	public static final short MESSAGE_LENGTH = 69;

	public char[] userName = new char[30];
	public char[] password = new char[30];
	public char getStripInfoMessages = 'N';

	public ICELoginRequest() {
		super();
		this.messageType = ICEMessageTypes.Login.getId();
		this.msgBodyLength = MESSAGE_LENGTH - HEADER_LENGTH;
	}

	@Override
	public ByteBuffer serialize() {
		this.serializedContent = ByteBuffer.allocate(MESSAGE_LENGTH);
		this.serializeHeader();
		this.serializedContent.putInt(this.requestSeqID);
		for (char c : this.userName) this.serializedContent.put((byte) c);
		for (char c : this.password) this.serializedContent.put((byte) c);
		this.serializedContent.put((byte) this.getStripInfoMessages);
		this.serializedContent.put((byte) 0);
		// Puts the position back at 0 so the caller reads the message from its first byte.
		this.serializedContent.rewind();
		return this.serializedContent;
	}
}

/*
 * Builds the login packet. serialize writes the three-byte header, then the user name, password,
 * requested session and sequence number as fixed-width fields, one byte per char. toString logs
 * the fields with the password masked.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import java.nio.ByteBuffer;

public class SoupTCPLoginRequest extends SoupTCPRequest{

	/**
	 * 2-byte length + 1 type byte + 6 + 10 + 10 + 20 field bytes = 49.
	 */
	public static final short MESSAGE_LENGTH = 49;
	
	public char[] userName = new char[6];
	public char[] password = new char[10];
	public char[] requestedSession = new char[10];
	public char[] sequenceNumber = new char[20];
	
	public SoupTCPLoginRequest() {
		this.packetLength = 47; // excludes the 2-byte length field itself
		this.packetType = SoupTCPPacketTypes.Login.getId();				
	}

	@Override
	public ByteBuffer serialize() {
		// Encoding happens only on the first call; changes made to the char arrays afterwards are
		// not reflected because the cached buffer is returned.
		if(serializedContent == null) {
			serializedContent = ByteBuffer.allocate(MESSAGE_LENGTH);
			serializeHeader();
			// Each char is narrowed to its low byte, and every array slot is written. Slots never
			// set keep the char default of zero and go out as zero bytes, so each field always
			// takes its full width.
			for(char c : userName) {
				serializedContent.put((byte)c);
			}
			for(char c : password) {
				serializedContent.put((byte)c);
			}
			for(char c : requestedSession) {
				serializedContent.put((byte)c);
			}
			for(char c : sequenceNumber) {
				serializedContent.put((byte)c);
			}
			serializedContent.rewind();
		}
		return serializedContent;
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("UserName=");str.append(String.valueOf(userName));str.append(LOG_FLD_DELIMITER);
		str.append("Password=");str.append("****");str.append(LOG_FLD_DELIMITER);
		str.append("requestedSession=");str.append(requestedSession);str.append(LOG_FLD_DELIMITER);
		str.append("sequenceNumber=");str.append(sequenceNumber);str.append(LOG_FLD_DELIMITER);		
		return str.toString();		
	}
}

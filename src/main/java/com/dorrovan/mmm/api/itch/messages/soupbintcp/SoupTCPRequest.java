/*
 * Base for outgoing packets. Subclasses set packetLength and packetType in their constructors,
 * allocate serializedContent in serialize, and call serializeHeader before writing any body bytes.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import java.nio.ByteBuffer;

public abstract class SoupTCPRequest {

	protected static final String LOG_FLD_DELIMITER = "|";
	public static final short HEADER_LENGTH = 2;
	
	/**
	 * Null until a subclass's serialize allocates it; serializeHeader needs it set.
	 */
	protected ByteBuffer serializedContent;
	
	public short packetLength;
	public char packetType = ' ';

	public abstract ByteBuffer serialize();
	
	/**
	 * Writes the length as a two-byte short, then the type char narrowed to one byte, at the
	 * buffer's current position, so it must run first on a fresh buffer.
	 */
	protected void serializeHeader() {
		serializedContent.putShort(packetLength);
		serializedContent.put((byte)packetType);		
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("packetLength=");str.append(packetLength);str.append(LOG_FLD_DELIMITER);
		str.append("packetType=");str.append(packetType);str.append(LOG_FLD_DELIMITER);		
		return str.toString();
		
	}
}

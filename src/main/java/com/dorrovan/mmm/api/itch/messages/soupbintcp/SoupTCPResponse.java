/*
 * Base for incoming packets. Subclass constructors record the body length and type, deSerialize
 * reads the body, and toString prints both header fields separated by pipes.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import java.nio.ByteBuffer;

public abstract class SoupTCPResponse {

	protected static final String LOG_FLD_DELIMITER = "|";
	public static final short HEADER_LENGTH = 2;
	
	public short packetLength;
	public char packetType = ' ';

	public abstract void deSerialize(ByteBuffer content);
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("packetLength=");str.append(packetLength);str.append(LOG_FLD_DELIMITER);
		str.append("packetType=");str.append(packetType);str.append(LOG_FLD_DELIMITER);		
		return str.toString();
		
	}
}

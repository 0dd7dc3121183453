/*
 * Builds a seven-byte logout request, the parent's header followed by the four-byte request
 * sequence id, allocated once and cached.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICELogoutRequest extends ICERequest {

	public static final short MESSAGE_LENGTH = 7;

	public ICELogoutRequest () {
		
		super();
		
		this.messageType = ICEMessageTypes.Logout.getId();
		this.msgBodyLength = 4;

	}

	//builds the message once and reuses it on later calls
	@Override
	public ByteBuffer serialize() {
		
		if (this.serializedContent == null) {
			
			this.serializedContent = ByteBuffer.allocate(MESSAGE_LENGTH);
			
			this.serializeHeader();
			
			this.serializedContent.putInt(this.requestSeqID);
			
			// Rewinding lets the caller read from byte 0; later calls reuse these bytes, so a
			// sequence id changed afterwards is not written.
			this.serializedContent.rewind();
			
		}
		
		return this.serializedContent;	
	}
	
	
	
}

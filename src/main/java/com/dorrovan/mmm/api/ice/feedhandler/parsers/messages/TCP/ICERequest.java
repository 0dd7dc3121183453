package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessage;

/**
 * Base for requests sent on the TCP fixed data channel: a 3-byte header (type byte, body length
 * short) followed by the body, which starts with the request sequence id.
 */
public abstract class ICERequest extends ICEMessage {

	public int requestSeqID;
	protected java.nio.ByteBuffer serializedContent;

	/**
	 * Must run first on a freshly allocated buffer, so the 3 header bytes land at position 0.
	 */
	protected void serializeHeader() {
		// The type id is cut to one byte.
		this.serializedContent.put((byte) this.messageType);
		this.serializedContent.putShort(this.msgBodyLength);
	}

	@Override
	public String toString() {
		return super.toString() + "RequestSeqID=" + requestSeqID + LOG_FLD_DELIMITER;
	}
}

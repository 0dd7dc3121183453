package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessage;

import java.nio.ByteBuffer;

/**
 * Base for replies read from the TCP fixed data channel; every reply starts with the sequence id of
 * the request it answers. Subclasses read their own fields and then call super.deSerialize.
 */
public abstract class ICEResponse extends ICEMessage {

	/**
	 * Filled by the subclass deSerialize as the first body field.
	 */
	public int requestSeqID;

	/**
	 * Number of markets the reply's request covers; definition replies arrive once per market.
	 */
	public abstract int getNumOfMarkets();

	/**
	 * Market type the reply's request asked for.
	 */
	public abstract int getMarketType();

	@Override
	public ByteBuffer serialize() {
		// Replies are only read, never sent.
		return null;
	}

	@Override
	public String toString() {
		// Same field format as ICERequest, so request and reply logs line up by sequence id.
		return super.toString() + "RequestSeqID=" + requestSeqID + LOG_FLD_DELIMITER;
	}
}

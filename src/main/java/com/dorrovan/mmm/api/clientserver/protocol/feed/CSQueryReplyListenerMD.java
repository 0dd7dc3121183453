/*
 * Pairs a query tag with the listener awaiting its reply, stamped with the market time at
 * creation.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

public class CSQueryReplyListenerMD {
    /**
     * Set when the object is built, from MarketTimeManager's current market time.
     */
    public final long timestamp = MarketTimeManager.instance.getMarketTime();
	public final int queryTag;
	public final CSQueryReplyListener listener;
	
	public CSQueryReplyListenerMD(int queryTag, CSQueryReplyListener listener) {
		this.queryTag = queryTag;
		this.listener = listener;
	}
}

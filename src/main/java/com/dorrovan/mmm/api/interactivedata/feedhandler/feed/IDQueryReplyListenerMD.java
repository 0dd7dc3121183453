/*
 * Links a query tag to the listener awaiting its reply, stamped with the market time at creation.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

public class IDQueryReplyListenerMD {

	public final long timestamp = MarketTimeManager.instance.getMarketTime();
	public final int queryTag;
	public final IDQueryReplyListener listener;
	
	public IDQueryReplyListenerMD( int queryTag, IDQueryReplyListener listener ) {
		this.queryTag = queryTag;
		this.listener = listener;
	}
	
}

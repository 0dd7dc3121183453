/*
 * Reads K300 market data from a channel the caller supplies and leaves all reading to the base
 * feed; autoInit reports false.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.file;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300AbstractFeed;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.nio.channels.ReadableByteChannel;

public class K300FileV1Feed extends K300AbstractFeed {

	public K300FileV1Feed(MarketsManager marketsManager, ReadableByteChannel marketFeedChannel) {
		super(marketsManager, marketFeedChannel);
	}

	@Override
	public boolean autoInit() {
		return false;
	}
}

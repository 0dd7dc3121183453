/*
 * Keeps a product's feed descriptors and holds the A and B AMD streams apart, handing every other
 * descriptor to the base class.
 */
package com.dorrovan.mmm.api.itch.feed;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class ITCHProductFeeds extends ProductFeeds {

	public FeedDesc AMDFeedA = null;
	public FeedDesc AMDFeedB = null;

	public ITCHProductFeeds(int productNum, BaseAsset asset,
			TradableType listenedTradableType) {
		super(productNum, asset, listenedTradableType);
	}

	@Override
	public void registerFeed(FeedDesc feedDesc) {

		// A second AMD descriptor for the same service replaces the first. AMD descriptors never
		// reach the base class.
		if (feedDesc.service == FeedService.ServiceA && feedDesc.type == FeedType.AMD) {
			AMDFeedA = feedDesc;
		} else if (feedDesc.service == FeedService.ServiceB && feedDesc.type == FeedType.AMD) {
			AMDFeedB = feedDesc;
		} else {
			super.registerFeed(feedDesc);
		}
	}
}

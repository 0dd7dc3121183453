/*
 * Chooses the feed factory once, when the class loads, from the configured feed source. Manager
 * gives the manager factory; Live and any other source give the live factory. The result is one
 * public static instance that every CME handler shares.
 */
package com.dorrovan.mmm.api.cme.feedhandler.feed;

import com.dorrovan.mmm.api.cme.feedhandler.CMEFeedHandler;
import com.dorrovan.mmm.api.cme.feedhandler.feed.live.CMELiveFeedFactory;
import com.dorrovan.mmm.api.cme.feedhandler.feed.player.CMEManagerFeedFactory;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMEProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;

public class CMEFeedFactory {

	public static FeedFactory<CMEFeedHandler> feedFactory = createFeedFactory();

	private static FeedFactory<CMEFeedHandler> createFeedFactory() {
		FeedSource feedSource = CMEProperties.instance.getFeedSource();
		switch (feedSource) {
			case Live : return new CMELiveFeedFactory();
			case Manager : return new CMEManagerFeedFactory();
			default : return new CMELiveFeedFactory();
		}
	}
}

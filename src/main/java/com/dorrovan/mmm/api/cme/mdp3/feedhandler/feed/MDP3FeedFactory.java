/*
 * Picks, once when the class loads, the feed factory all MDP3 handlers share, from the configured
 * feed source. Live and Manager get their own factories; any other source falls back to the live
 * factory.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed;

import com.dorrovan.mmm.api.cme.mdp3.feedhandler.MDP3FeedHandler;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.live.MDP3LiveFeedFactory;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.player.MDP3ManagerFeedFactory;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3Properties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;

public class MDP3FeedFactory {
	public static FeedFactory<MDP3FeedHandler> feedFactory = createFeedFactory();
	
	private static FeedFactory<MDP3FeedHandler> createFeedFactory() {
		final FeedSource feedSource = MDP3Properties.instance.getFeedSource();
		// A null feed source would make this switch throw NullPointerException during class
		// initialization.
		switch (feedSource) {
		case Live:		return new MDP3LiveFeedFactory();
		case Manager:	return new MDP3ManagerFeedFactory();
		default:		return new MDP3LiveFeedFactory();
		}
	}
}

/*
 * Multi-feed player that creates one NLXPlayerFeed per feed address, handing each its own feed
 * type, and names itself "NLX" followed by the type's string form; getFeeds exposes the inherited
 * list of player feeds.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

@SuppressWarnings("javadoc")
public class NLXMultiPlayerFeed extends MultiPlayerFeed {

	public NLXMultiPlayerFeed(FeedType feedType) {
		super(feedType);
	}

	protected PlayerFeed createPlayerFeed(String feedIPAndPort, Parser parser) {
		return new NLXPlayerFeed(feedIPAndPort, parser, feedType);
	}

	public String getName() {
		return "NLX" + feedType;
	}

	public Header<PlayerFeed> getFeeds() {
		return feeds;
	}

}

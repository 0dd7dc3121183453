/*
 * Specialises MultiPlayerFeed for NFX. Each player feed it creates is an NFXPlayerFeed with this
 * feed's type, its name is "NFX" followed by the feed type, and getFeeds returns the inherited
 * feeds list itself so NFXManagerFeedFactory can walk it.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class NFXMultiPlayerFeed extends MultiPlayerFeed{

	public NFXMultiPlayerFeed(FeedType feedType) {
		super(feedType);
	}

	@Override
	protected PlayerFeed createPlayerFeed(
			String feedIPAndPort, Parser parser) {
		return new NFXPlayerFeed(feedIPAndPort, parser, feedType);
	}

	@Override
	public String getName() {
		return "NFX" + feedType;
	}

	public Header<PlayerFeed> getFeeds() {
		return feeds;
	}
}

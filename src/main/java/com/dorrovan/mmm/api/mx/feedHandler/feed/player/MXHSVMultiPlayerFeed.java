/*
 * Multi-player feed that builds MXHSVPlayerFeed instances carrying the feed handler and this
 * feed's type, and exposes its inherited player list so the factory can walk it.
 */
package com.dorrovan.mmm.api.mx.feedHandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;

public class MXHSVMultiPlayerFeed extends MultiPlayerFeed {
	
	private final MXHSVFeedHandler feedHandler;
	public MXHSVMultiPlayerFeed(FeedType feedType, MXHSVFeedHandler feedHandler) {
		super(feedType);
		this.feedHandler = feedHandler;
	}

	@Override
	protected MXHSVPlayerFeed createPlayerFeed(String feedIPAndPort, Parser parser) {
		return new MXHSVPlayerFeed(feedIPAndPort, parser,feedHandler, feedType);
	}
	@Override
	public String getName() {
		// The name is "MXHSV" joined to feedType's string form.
		return "MXHSV"+feedType;
	}
	/**
	 * Returns the inherited list itself, not a copy, so callers see and walk the live players.
	 */
	public Header<PlayerFeed> getFeeds(){
		return this.feeds;
	}

}

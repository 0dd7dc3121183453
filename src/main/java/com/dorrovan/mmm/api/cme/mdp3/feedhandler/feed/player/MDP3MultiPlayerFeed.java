/*
 * Groups the MDP3 player feeds of one feed type: each address gets an MDP3PlayerFeed, the group is
 * named MDP3 plus the feed type, and getFeeds exposes the list that the factory walks when it
 * assigns channel ids.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class MDP3MultiPlayerFeed extends MultiPlayerFeed {

	public MDP3MultiPlayerFeed(FeedType feedType) {
		super(feedType);
	}

	@Override
	protected PlayerFeed createPlayerFeed(String feedIPAndPort, Parser parser) {
		return new MDP3PlayerFeed(feedIPAndPort, parser, feedType);
	}

	@Override
	public String getName() {
		return "MDP3" + feedType;
	}


	public Header<PlayerFeed> getFeeds() {
		return feeds;
	}
		
}

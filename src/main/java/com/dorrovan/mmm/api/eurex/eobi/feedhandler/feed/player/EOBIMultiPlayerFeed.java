/*
 * Groups the EOBI player feeds of one feed type. It creates an EOBIPlayerFeed for each ip-and-port
 * string, passing the shared parser, and names itself "EOBI" followed by the feed type.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class EOBIMultiPlayerFeed extends MultiPlayerFeed {

	public EOBIMultiPlayerFeed(FeedType feedType) {
		super(feedType);
	}

	@Override
	protected PlayerFeed createPlayerFeed(String feedIPAndPort, Parser parser) {
		return new EOBIPlayerFeed(feedIPAndPort, parser, feedType);
	}

	@Override
	public String getName() {
		return "EOBI" + feedType;
	}

}

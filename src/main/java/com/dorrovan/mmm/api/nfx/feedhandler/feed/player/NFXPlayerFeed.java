/*
 * Is an ITCHPlayerFeed built from an ip-and-port string, a parser and a feed type, except that it
 * always reports the name "NFX" whatever its address or type.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.feed.player.ITCHPlayerFeed;

public class NFXPlayerFeed extends ITCHPlayerFeed{

	public NFXPlayerFeed(String feedIPAndPort, Parser parser, FeedType type) {
		super(feedIPAndPort, parser, type);
	}

	@Override
	public String getName() {
		return "NFX";
	}
	
}

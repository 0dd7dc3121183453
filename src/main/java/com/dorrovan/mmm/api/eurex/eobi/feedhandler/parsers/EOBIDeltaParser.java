/*
 * Delta parser type that EOBIParserFactory creates for EOBI delta feeds. The constructor keeps
 * none of its arguments. parse, registerFeed, setPacket and refreshFromSnapshotOccurred have empty
 * bodies, so calls on it return without effect.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers;

import com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.EOBIMarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.Map;

public class EOBIDeltaParser extends AbstractParser implements DeltaParser 
{
	public EOBIDeltaParser(EOBIMarketFeeds feeds, MarketsManager marketsManager, Map<Integer, Integer> products, FeedHandlerListeners listeners, boolean isPlayer, boolean tolerantParsing) 
	{
    }

	
	@Override
	public void parse(Object msg) { }

	@Override
	public void registerFeed(Feed feed) {}

	@Override	
	public void setPacket(Object packet, String ipAndPort) {}
	public void refreshFromSnapshotOccurred() {	}
}

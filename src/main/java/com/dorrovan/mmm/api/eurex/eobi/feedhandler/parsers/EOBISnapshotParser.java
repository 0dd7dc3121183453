/*
 * Snapshot parser type that EOBIParserFactory creates for EOBI feeds. Its constructor keeps none
 * of its arguments, and parse, setPacket and registerFeed have empty bodies.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.Map;

public class EOBISnapshotParser extends AbstractParser
{

	/**
	 * The factory passes its isPlayer flag here as tolerantParsing and the negation of fromRefresh
	 * as updateDepths.
	 */
	public EOBISnapshotParser(MarketsManager marketsManager, Map<Integer, Integer> snapshotProducts, Map<Integer, Integer> deltaProducts, FeedHandlerListeners feedHandlerListeners, SnapshotProcessedListener listener, boolean tolerantParsing, boolean updateDepths, int snapshotRequestId) {}


	@Override
	public void parse(Object msg) {	}
	@Override
	public void setPacket(Object packet, String ipAndPort) { }

	@Override
	public void registerFeed(Feed feed) { }
}

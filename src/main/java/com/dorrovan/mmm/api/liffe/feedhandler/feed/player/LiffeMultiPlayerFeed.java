/*
 * A replay feed for one feed type whose child player feeds are LiffePlayerFeed instances sharing
 * one templates provider. It exposes the child list so the factory can walk it. After the generic
 * start it sets the packet header parser's initiated time.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.RecordingImpl;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers.LiffePacketHeaderParser;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTemplatesProvider;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.FileNotFoundException;

public class LiffeMultiPlayerFeed extends MultiPlayerFeed {
	private LiffeTemplatesProvider templatesProvider;

	public LiffeMultiPlayerFeed(FeedType feedType, LiffeTemplatesProvider templatesProvider) {
		super(feedType);
		
		this.templatesProvider = templatesProvider;
	}

	@Override
	protected LiffePlayerFeed createPlayerFeed(String feedIPAndPort, Parser parser) {
		return new LiffePlayerFeed(feedIPAndPort, parser, templatesProvider, feedType);
	}

	@Override
	public String getName() {
		// Uses the feed type's toString, so each feed type gets its own name.
		return "Liffe" + feedType;
	}
	
	public Header<PlayerFeed> getFeeds() {
		// Returns the inherited list itself, which LiffeManagerFeedFactory iterates node by node.
		return feeds;
	}
	
	@Override
	public void start(RecordingImpl recording, RecordingsManagerState managerState, MarketTimeManager mtm) throws FileNotFoundException {
		super.start(recording, managerState, mtm);
		
		// Runs only after super.start returns normally; a FileNotFoundException from it skips this
		// call.
		LiffePacketHeaderParser.setTimeInitiated();
	}
}

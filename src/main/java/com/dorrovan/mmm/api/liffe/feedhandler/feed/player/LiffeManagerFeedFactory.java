/*
 * Builds replay feeds from Liffe recordings by plugging Liffe multi-player feeds, a recordings
 * loader and Liffe properties into the generic ManagerFeedFactory. High/low feeds become empty
 * placeholders that only carry a name. The first snapshot feed request calls snapshotProcessed(-1,
 * -1) once on every market. Fixed-data creation registers an empty, named feed with the parser for
 * each recorded player feed.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.EmptyPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.ManagerFeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.LiffeFeedHandler;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeFeedFactory;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTemplatesProvider;

public class LiffeManagerFeedFactory extends ManagerFeedFactory<LiffeFeedHandler> implements LiffeFeedFactory {
	private LiffeTemplatesProvider templatesProvider;
	/**
	 * Ensures the market pass in createSnapshotFeed runs only on the first call.
	 */
	private boolean init = false;
	
	@Override
	public void init(LiffeFeedHandler feedHandler) {
		super.init(feedHandler);
		this.templatesProvider = new LiffeTemplatesProvider();
	}
	
	@Override
	protected MultiPlayerFeed createMultiPlayerFeed(FeedType feedType) {
		// Hands on the provider created in init(), so init() must run before this factory method.
		return new LiffeMultiPlayerFeed(feedType, templatesProvider);
	}
	
	@Override
	protected RecordingsLoader createRecordingsLoader() {	
		return new LiffeRecordingsLoader();
	}
	
	@Override
	protected FeedProperties getProperties() {	
		return LiffeProperties.instance; 
	}
	
	@Override
	public void notifyConnected() {
		changer.startDeltaFeeds();
	}
	
	@Override
	public Feed createHighLowSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
		return new EmptyPlayerFeed() {
			@Override
			public String getName() {
				return "LiffeHighLowSnapshot";
			}
		};
	}
	
	@Override
	public Feed createHighLowFeed(Parser deltaParser, FeedDesc feedA, FeedDesc feedB) {
		return new EmptyPlayerFeed() {
			@Override
			public String getName() {
				return "LiffeHighLow";
			}
		};
	}
	
	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
		if (!init) {
			init = true;
			
			// marketFeeds is walked from next() until the node reached is the header itself,
			// visiting each market once.
			Node<MarketFeeds> node = feedHandler.marketFeeds.next();
			
			while (node.isNotHeader()) {
				node.value.snapshotProcessed(-1, -1);
				node = node.next();
			}
		}
		
		return super.createSnapshotFeed(parser, feedA, feedB);
	}
	
	@Override
	public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
		final Header<Feed> fixedDataFeeds = super.createFixedDataFeeds(parser);
		
		Node<Feed> node = fixedDataFeeds.next();
		
		while (node.isNotHeader()) {
			// The cast assumes every fixed-data feed came from createMultiPlayerFeed, which
			// returns a LiffeMultiPlayerFeed.
			final LiffeMultiPlayerFeed feed = (LiffeMultiPlayerFeed) node.value;
			
			Node<PlayerFeed> node2 = feed.getFeeds().next();
			
			while (node2.isNotHeader()) {
				// One empty feed is registered per player feed, all named after the outer feed;
				// two player feeds give two registrations with the same name.
				parser.registerFeed(new EmptyPlayerFeed() {
					@Override
					public String getName() {
						return feed.getName();
					}
				});
				
				node2 = node2.next();
			}
			
			node = node.next();
		}
		
		return fixedDataFeeds;
	}
}

/*
 * Supplies the MXHSV-specific pieces that the generic manager feed factory asks for: multi-player
 * feeds, a recordings loader, the properties singleton, and the fixed-data address and port. When
 * a connection is reported, it starts delta feeds through the inherited changer. The first
 * snapshot-feed request marks every market in feedHandler.marketFeeds as snapshot-processed before
 * delegating to the parent. Fixed-data feed creation casts each created feed to
 * MXHSVMultiPlayerFeed, so createMultiPlayerFeed must keep returning that type.
 */
package com.dorrovan.mmm.api.mx.feedHandler.feed.player;

import com.dalrolio.capital.model.enums.TradableType;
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
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVProperties;

public class MXHSVManagerFeedFactory extends ManagerFeedFactory<MXHSVFeedHandler> {
	/**
	 * Guards the one-time market pass in createSnapshotFeed; it is set once and never reset.
	 */
	private boolean init = false;
	
	@Override
	protected MultiPlayerFeed createMultiPlayerFeed(FeedType feedType) {
		return new MXHSVMultiPlayerFeed(feedType, feedHandler);
	}

	@Override
	protected RecordingsLoader createRecordingsLoader() {
		return new MXHSVRecordingsLoader();
	}

	@SuppressWarnings("all")
	@Override
	protected MXHSVProperties getProperties() {
		return MXHSVProperties.instance;
	}
	
	@Override
	public void notifyConnected() {
		changer.startDeltaFeeds();
	}

	@SuppressWarnings("all")
	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
		if(!init){
			init=true;
			// Walks the header-linked list from next() until the header comes round again, so an
			// empty market list skips the loop.
			Node<MarketFeeds> markets = feedHandler.marketFeeds.next();
			while(markets.isNotHeader()){
				// Each market is marked snapshot-processed with -1 for both arguments before the
				// first snapshot feed is built.
				markets.value.snapshotProcessed(-1, -1);
				markets=markets.next();
			}
		}
		return super.createSnapshotFeed(parser, feedA, feedB);
	}
	
	@SuppressWarnings("all")
	@Override
	public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
		Header<Feed> fixedDataFeeds = super.createFixedDataFeeds(parser);
		Node<Feed> node = fixedDataFeeds.next();
		while(node.isNotHeader()){
			// The cast throws ClassCastException if any fixed-data feed is not an
			// MXHSVMultiPlayerFeed.
			final MXHSVMultiPlayerFeed feed = (MXHSVMultiPlayerFeed)node.value;
			Node<PlayerFeed> playerNode = feed.getFeeds().next();
			//empty player feed so Parser can have a feed registered because there is an assumption of a registered feed 
			while(playerNode.isNotHeader()){
				// One empty feed is registered per player feed, each named after the enclosing
				// multi-player feed, so a multi-player feed with three players yields three
				// registrations under the same name.
				parser.registerFeed(new EmptyPlayerFeed() {
					@Override
					public String getName() {
						return feed.getName();
					}
				});
				playerNode = playerNode.next();
			}
			node = node.next();
		}
		return fixedDataFeeds;
	}
	@Override
	protected String[] getFixedDataAddressArr() {
		// Only the exact string "A" selects ServiceA; any other main-feed value, including null,
		// selects ServiceB.
		FeedService feedService = "A".equals(getProperties().getMainFeed()) ? FeedService.ServiceA : FeedService.ServiceB;
		// Returns a one-element array for futures at the default data level; the port method
		// resolves the service the same way, so the address and port stay paired.
		return new String[] { getProperties().getAddress(TradableType.future, MXHSVProperties.instance.getDefaultDataLevel(), feedService.name())};
	}

	@Override
	protected String[] getFixedDataPortsArr() {
		FeedService feedService = "A".equals(getProperties().getMainFeed()) ? FeedService.ServiceA : FeedService.ServiceB;
		return new String[] {  getProperties().getPort(TradableType.future, MXHSVProperties.instance.getDefaultDataLevel(), feedService.name()) };
	}

}

/*
 * Builds the recorded-feed side of the NFX feed handler by filling in the ManagerFeedFactory hooks
 * with NFX multi-feeds, an NFX recordings loader and NFXProperties. Delta feeds start once the
 * handler reports it is connected. Before the first snapshot feed is built, every market is marked
 * as having its snapshot processed. Fixed-data feeds get one extra empty placeholder feed
 * registered with the parser for each player feed inside each NFX multi-feed.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.ManagerFeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.feed.player.ITCHEmptyPlayerFeed;
import com.dorrovan.mmm.api.nfx.feedhandler.NFXFeedHandler;
import com.dorrovan.mmm.api.nfx.feedhandler.util.NFXProperties;

public class NFXManagerFeedFactory extends ManagerFeedFactory<NFXFeedHandler>{

	/**
	 * Set by the first createSnapshotFeed call and never reset, so the market walk runs at most
	 * once per factory.
	 */
	private boolean init = false;
	
	@Override
	protected MultiPlayerFeed createMultiPlayerFeed(FeedType feedType) {
		return new NFXMultiPlayerFeed(feedType);
	}

	@Override
	protected RecordingsLoader createRecordingsLoader() {
		return new NFXRecordingsLoader();
	}

	@Override
	protected FeedProperties getProperties() {
		return NFXProperties.instance;
	}

    @Override
    public void notifyConnected() {
        changer.startDeltaFeeds();
    }

	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedA,
			FeedDesc feedB) {
		// on the first snapshot feed, mark every market's snapshot as processed
		if (!init){
			// The flag is set before the walk, so a later call skips the walk even if this one
			// throws partway.
			init = true;
			 // The list is circular with a header node: the walk starts at the first real node and
			 // stops on returning to the header, so an empty list does nothing.
			 Node<MarketFeeds> node = feedHandler.marketFeeds.next();
			 while (node.isNotHeader()){
				 node.value.snapshotProcessed(-1, -1);
				 node = node.next();
			 }
		}
		// The base class still builds the actual feed, after the markets have been marked.
		return super.createSnapshotFeed(parser, feedA, feedB);
	}
	
	@Override
	public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
		Header<Feed> fixedDataFeeds = super.createFixedDataFeeds(parser);
		Node<Feed> node = fixedDataFeeds.next();
		while (node.isNotHeader()){
			// The cast requires each fixed-data feed from the base class to be an
			// NFXMultiPlayerFeed, which createMultiPlayerFeed produces; any other type throws
			// ClassCastException.
			NFXMultiPlayerFeed feed = (NFXMultiPlayerFeed) node.value;
			Node<PlayerFeed> feedNode = feed.getFeeds().next();
			while(feedNode.isNotHeader()){
				// One placeholder is registered per player feed, so a multi-feed holding three
				// player feeds adds three registrations. All three report the multi-feed's name,
				// such as "NFX" plus the type, and not the player feed's name "NFX".
				parser.registerFeed(new ITCHEmptyPlayerFeed(FeedType.FixedData, null){

					@Override
					public String getName() {
						return feed.getName();
					}
					
				});
				feedNode = feedNode.next();
			}
			node = node.next();
		}
		return fixedDataFeeds;
	}
	
}

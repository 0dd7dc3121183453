/*
 * Supplies the CME-specific pieces a generic manager feed factory needs: multi-player feeds that
 * share one CME templates provider, a CME recordings loader and the CME property set. The first
 * time a snapshot feed is created, it tells every market feed that a snapshot was processed,
 * passing -1 for both arguments. When fixed-data feeds are created, it walks each multi-player
 * feed's player feeds in order and pairs each one with the next configured channel id. For each
 * pair it registers a placeholder feed under that id with the parser and writes the id onto the
 * player feed.
 */
package com.dorrovan.mmm.api.cme.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.cme.feedhandler.CMEFeedHandler;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMEProperties;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETemplatesProvider;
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

public class CMEManagerFeedFactory
	extends
		ManagerFeedFactory<CMEFeedHandler> {

	/**
	 * Guards the one-time snapshot broadcast in createSnapshotFeed; it is set before the loop, so
	 * every later call skips the broadcast.
	 */
	private boolean init = false;

	@Override
	protected MultiPlayerFeed createMultiPlayerFeed(FeedType feedType) {
		return new CMEMultiPlayerFeed(feedType, new CMETemplatesProvider());
	}

	@Override
	protected RecordingsLoader createRecordingsLoader() {
		return new CMERecordingsLoader();
	}

	@Override
	protected FeedProperties getProperties() {
		return CMEProperties.instance;
	}

	@Override
	public void notifyConnected() {
		changer.startDeltaFeeds();
	}

	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
		// The broadcast runs before the first snapshot feed is built by super.
		if (!init) {
			init = true;

			// Send snapshotProcessed to all marketfeeds
			for (Node<MarketFeeds> node1 = feedHandler.marketFeeds.next(); node1.isNotHeader(); node1 = node1.next())
				node1.value.snapshotProcessed(-1, -1);
		}

		return super.createSnapshotFeed(parser, feedA, feedB);
	}

	@Override
	public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
		Header<Feed> fixedDataFeeds = super.createFixedDataFeeds(parser);
		
		// The cast holds because getProperties here returns CMEProperties.instance.
		CMEProperties prop = (CMEProperties) getProperties();
		String[] channelIds = prop.getChannelIds();
		// i runs across all multi feeds, not per feed: with two multi feeds of two player feeds
		// each, channelIds[0..3] are used in traversal order. channelIds needs at least one entry
		// per player feed; a missing entry throws ArrayIndexOutOfBoundsException and a non-numeric
		// one throws NumberFormatException.
		int i = 0;
		for (Node<Feed> node1 = fixedDataFeeds.next(); node1.isNotHeader(); node1 = node1.next()) {
			// The casts assume the feeds were built by this factory's createMultiPlayerFeed and
			// CMEMultiPlayerFeed.createPlayerFeed.
			final CMEMultiPlayerFeed feed = (CMEMultiPlayerFeed) node1.value;
			for (Node<PlayerFeed> node2 = feed.getFeeds().next(); node2.isNotHeader(); node2 = node2.next()) {
				int channelId = Integer.parseInt(channelIds[i]);
				// Setting a nonzero channelId on the player feed makes its readNextMsg check, at
				// stream end, that this placeholder finished its fixed-data loop.
				CMEPlayerFeed fixDataPlayerFeed = (CMEPlayerFeed) node2.value;
				
				//<<< Creating FixeData Empty feed (for the parser)
				parser.registerFeed(new CMEEmptyPlayerFeed(channelId){
					// The placeholder reports the owning multi feed's name rather than a name of
					// its own.
					@Override
					public String getName() {
						return feed.getName();
					}
				});

				//<<< Marking the CME pleyer feed as a fixeddata to be opened
				fixDataPlayerFeed.channelId = channelId;
				i++;
			}			
		}
		
		return fixedDataFeeds;
	}
}

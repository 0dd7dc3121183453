/*
 * Supplies the MDP3 pieces of the generic manager feed factory: MDP3 multi-player feeds, the MDP3
 * recordings loader, and MDP3Properties as the property source. On the first snapshot feed it
 * creates, it calls snapshotProcessed(-1, -1) on every market feed of the feed handler, and it
 * does this once per factory. It then walks the fixed-data feeds built by the base class in order.
 * Each player feed gets the next channel id and dictionary version from the properties, and an
 * empty per-channel feed is registered with the parser.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.cme.feedhandler.feed.player.CMEEmptyPlayerFeed;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.MDP3FeedHandler;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3Properties;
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

public class MDP3ManagerFeedFactory extends ManagerFeedFactory<MDP3FeedHandler> {

	/**
	 * Set on the first createSnapshotFeed call so that the market-feed pass runs only once.
	 */
	private boolean init = false;



	@Override
	protected MultiPlayerFeed createMultiPlayerFeed(FeedType feedType) {
		return new MDP3MultiPlayerFeed(feedType);
	}

	@Override
	protected RecordingsLoader createRecordingsLoader(){
		return new MDP3RecordingsLoader();
	}

	@Override
	protected FeedProperties getProperties() {
		return MDP3Properties.instance;
	}

	@Override
	public void notifyConnected() {
		changer.startDeltaFeeds();
	}

	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
		if (!init) {
			init = true;
			// Walks the handler's market feeds from the first node until the iteration comes back
			// to the header.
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
		Header<Feed> fixedDataFeeds = super.createFixedDataFeeds(parser);
		MDP3Properties prop = (MDP3Properties)getProperties();
		final String[] channelIds = prop.getChannelIds();
		final String[] dictionaryVersions = prop.getDictionaryVersions();
		// One index runs across the player feeds of all multi feeds. With two multi feeds of two
		// player feeds each, entries 0 to 3 of both arrays are used, and fewer entries than player
		// feeds ends in ArrayIndexOutOfBoundsException.
		int i = 0;
		
		for (Node<Feed> node = fixedDataFeeds.next();  node.isNotHeader(); node = node.next()) {
			final MDP3MultiPlayerFeed feed = (MDP3MultiPlayerFeed)node.value;
			Node<PlayerFeed> node2 = feed.getFeeds().next();
			for (; node2.isNotHeader(); node2 = node2.next()) {
				int channelId = Integer.parseInt(channelIds[i]);
				MDP3PlayerFeed fixDataPlayerFeed = (MDP3PlayerFeed)node2.value;
				// The registered placeholder carries the channel id and reports the enclosing
				// multi feed's name, which is MDP3 followed by its feed type.
				parser.registerFeed(new CMEEmptyPlayerFeed(channelId) {
					
					@Override
					public String getName() {
						return feed.getName();
					}
				});
				fixDataPlayerFeed.channelId = channelId;
				// This replaces any dictionary version the player feed took from its parser in its
				// constructor.
				fixDataPlayerFeed.dictionaryVersion = dictionaryVersions[i++];
			}
			
		}
		return fixedDataFeeds;
	}
	
	
}

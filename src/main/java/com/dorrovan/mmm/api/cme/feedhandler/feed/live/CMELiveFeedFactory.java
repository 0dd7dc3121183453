/*
 * Builds the live CME feeds for a feed handler. init collects the channel ids of base assets that
 * have future or option months configured, then loads one A and one B fixed-data descriptor per
 * channel id from parallel property arrays. createFixedDataFeeds makes one looping fixed-data feed
 * for each collected channel that has both descriptors, and registers all of them with the single
 * parser passed in. Snapshot feeds are looping feeds on channel 0, and delta feeds are CMELiveFeed
 * instances. init must run before the create methods, which read feedHandler and the loaded
 * descriptors.
 */
package com.dorrovan.mmm.api.cme.feedhandler.feed.live;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.cme.feedhandler.CMEFeedHandler;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEAbstractFeed;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEFeedDesc;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMELoopDataFeed;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMEProperties;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CMELiveFeedFactory implements FeedFactory<CMEFeedHandler> {

	
	// These are the different FIXED_DATA streams from CME. They are used as cyclic buffers for the feed-handler
	// on start-up, used only for fixed-data, each uses a different port, address, etc.
	protected static final Map<Integer, CMEFeedDesc> fixedFeedsA = new HashMap<>();
	/**
	 * Static, so shared by every factory instance; both maps are keyed by channel id, and a
	 * repeated id in the properties keeps the last descriptor.
	 */
	protected static final Map<Integer, CMEFeedDesc> fixedFeedsB = new HashMap<>();
	
	private CMETemplatesProvider templatesProvider = new CMETemplatesProvider();

	/**
	 * Channel ids to open fixed-data feeds for; because it is a Set, a base asset whose futures
	 * and options share a channel adds that channel once.
	 */
	private Set<Integer> baseAssetChannelIDs = new HashSet<Integer>(); 
	
	private CMEFeedHandler feedHandler;

	@Override
	public void init(CMEFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
		
		Map<BaseAsset, List<Integer>> futureMonths = GlobalProperties.getInstance().getFutureMonths();
		Map<BaseAsset, List<Integer>> optionMonths = GlobalProperties.getInstance().getOptionMonths();
		for (BaseAsset baseAsset : GlobalProperties.getInstance().getBaseAssetObjects()) {
			// An asset counts only when its month list is present and not empty, so an asset with
			// no months for either type adds no channel.
			if ((futureMonths.get(baseAsset) != null) && (futureMonths.get(baseAsset).size() > 0)){
				baseAssetChannelIDs.add(feedHandler.getChannelId(baseAsset, TradableType.future)); 
			}
			
			if ((optionMonths.get(baseAsset) != null) && (optionMonths.get(baseAsset).size() > 0)){
				baseAssetChannelIDs.add(feedHandler.getChannelId(baseAsset, TradableType.option)); 
			}
		}
		
		loadFeedDescs();
	}

	
	//** Abstract overriden methods **//
	
	@Override
	public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
		
		// Left empty when no collected channel has both an A and a B descriptor.
		Header<Feed> header = new Header<Feed>();
		
		//TODO: Run all ChannelIds and not only the good
		for(Integer channelID: baseAssetChannelIDs) {
			
			CMEFeedDesc feedA = fixedFeedsA.get(channelID);
			CMEFeedDesc feedB = fixedFeedsB.get(channelID);
			
			// A channel missing from either map is skipped without an error.
			if (feedA != null && feedB != null) {
				CMEAbstractFeed cmeFixedDataFeed = new CMELoopDataFeed(templatesProvider, FeedType.FixedData, parser, feedA, feedB, channelID, feedHandler) {};
				// The same parser instance is registered with every feed built in this loop.
				parser.registerFeed(cmeFixedDataFeed); // Live use same instance.. for all its feeds.
	
				//adding the feeds to our header
				header.addLast(cmeFixedDataFeed);
			}
		}
	
		//return list of the instances
		return header;
	}

	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedDescA, FeedDesc feedDescB) {
		// Snapshot feeds carry channel id 0 rather than a configured channel.
		Feed feed = new CMELoopDataFeed(templatesProvider, FeedType.Snapshot , parser, feedDescA, feedDescB, 0, feedHandler);
		return feed;
	}

	@Override 
	public Feed createDeltaFeed(Parser deltaParser, FeedDesc feedDescA, FeedDesc feedDescB) {
		return new CMELiveFeed(templatesProvider, FeedType.Delta, deltaParser, feedDescA, feedDescB, feedHandler);		
	}
	
	@Override
	public void notifyConnected() {
		// really not sure what can or should be put here.. we might have fixed-data feed running while...
	}
	
	
	
	//** class methods **//

	private void loadFeedDescs() {
		
		//load feed definitions FOR Live Feeds !!
		
		//load our arrays(!!!) for fixed-data feed
		String[] channelIds = CMEProperties.instance.getChannelIds();
		
		String[] fixedDataAddressA = CMEProperties.instance.getFixedDataAddressA();
		String[] fixedDataPortA = CMEProperties.instance.getFixedDataPortA();
		
		String[] fixedDataAddressB = CMEProperties.instance.getFixedDataAddressB();
		String[] fixedDataPortB = CMEProperties.instance.getFixedDataPortB();

		// The five arrays are read as parallel columns, so any length mismatch is fatal before any
		// descriptor is stored.
		if ( channelIds.length != fixedDataAddressA.length || channelIds.length != fixedDataPortA.length
				|| channelIds.length != fixedDataAddressB.length || channelIds.length != fixedDataPortB.length) {
			throw new PlatformException("Illegal CME Properties !!", ExceptionSeverity.fatal);
		}

		for (int i = 0; i < channelIds.length; i++) {
			// A non-numeric channel id or port makes Integer.parseInt throw NumberFormatException,
			// which leaves the maps partly filled.
			int channelId = Integer.parseInt(channelIds[i]);
				
			// Index i pairs the column entries: with channel ids 310 and 311, channel 311 gets
			// address A[1], port A[1], address B[1] and port B[1].
			CMEFeedDesc fixedFeedA = new CMEFeedDesc(FeedType.FixedData, FeedService.ServiceA, fixedDataAddressA[i], Integer.parseInt(fixedDataPortA[i]), channelId, null);
			CMEFeedDesc fixedFeedB = new CMEFeedDesc(FeedType.FixedData, FeedService.ServiceB, fixedDataAddressB[i], Integer.parseInt(fixedDataPortB[i]), channelId, null);
			
			fixedFeedsA.put(channelId, fixedFeedA);
			fixedFeedsB.put(channelId, fixedFeedB);
		}
	 
	}
}

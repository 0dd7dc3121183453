/*
 * Builds the feeds the ICE handler needs: one TCP fixed-data feed plus live snapshot and delta
 * feeds. init must run first. It stores the handler that the live feeds share and fills the
 * market-ID map that the TCP feed sends product definition requests for. The map object itself is
 * passed to the TCP feed, so the feed and the factory hold the same HashMap.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed.live;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.ice.feedhandler.ICEFeedHandler;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.ICEFixedDataParser;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICELiveFeedFactory implements FeedFactory<ICEFeedHandler> {

	/**
	 * Maps each ICE market ID to the tradable kind to request definitions for. There is one entry
	 * per market ID, and a later put for the same ID replaces the earlier kind.
	 */
	private Map<Integer, TradableType> baseAssetMarketIDs = new HashMap<Integer, TradableType>();
	private ICEFeedHandler feedHandler;

	@Override
	public void init(ICEFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
		// Fixed data connection only for options and futures
		Map<BaseAsset, List<Integer>> futureMonths = GlobalProperties.getInstance().getFutureMonths();
		Map<BaseAsset, List<Integer>> optionMonths = GlobalProperties.getInstance().getOptionMonths();
		for (BaseAsset baseAsset : optionMonths.keySet()){
			FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(TradableType.option, baseAsset, baseAsset.getExchange());
			// For options
			if (feedHandlerType == FeedHandlerType.FeedHandlerTypeEnum.ICE){
				Integer marketId = feedHandler.getMarketType(baseAsset);
				if (marketId != null) {
					List<Integer> months = optionMonths.get(baseAsset);
					// Base assets with no configured months are skipped, so no definitions are
					// requested for them.
					if (!months.isEmpty()) {
						baseAssetMarketIDs.put(marketId, TradableType.option);
					}
				}
			}
		}
		// Futures are scanned after options. A market ID that has both option and future months
		// ends up mapped to future, so the TCP feed will send it 'F' and 'D' requests rather than
		// 'O'.
		for (BaseAsset baseAsset : futureMonths.keySet()){
			FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(TradableType.future, baseAsset, baseAsset.getExchange());
			// For futures
			if (feedHandlerType == FeedHandlerType.FeedHandlerTypeEnum.ICE){
				Integer marketId = feedHandler.getMarketType(baseAsset);
				if (marketId != null) {
					List<Integer> months = futureMonths.get(baseAsset);
					if (!months.isEmpty()) {
						baseAssetMarketIDs.put(marketId, TradableType.future);
					}
				}
			}
		}
	}

	@Override
	public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
		Header<Feed> header = new Header<Feed>();
		// Only the first A-side address and port are used, with service A. The parser is cast to
		// ICEFixedDataParser, so any other parser type throws ClassCastException here.
		ICETCPFeed feed = new ICETCPFeed(FeedType.FixedData, (ICEFixedDataParser) parser, new FeedDesc(FeedType.FixedData, FeedService.ServiceA,
				ICEProperties.instance.getFixedDataAddressA()[0], Integer.parseInt(ICEProperties.instance.getFixedDataPortA()[0]), 0), baseAssetMarketIDs);
		// The parser is given the feed so it can call back into it, for example through
		// TCPFeedConnected or disconnectAfterDone.
		parser.registerFeed(feed);
		header.addLast(feed);
		return header;
	}

	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
		// Snapshot and delta feeds differ only in FeedType and parser; both get the handler stored
		// by init.
		return new ICELiveFeed(FeedType.Snapshot, parser, feedA, feedB, feedHandler);
	}

	@Override
	public Feed createDeltaFeed(Parser deltaParser, FeedDesc feedA, FeedDesc feedB) {
		return new ICELiveFeed(FeedType.Delta, deltaParser, feedA, feedB, feedHandler);
	}

	@Override
	public void notifyConnected() {
	}
}

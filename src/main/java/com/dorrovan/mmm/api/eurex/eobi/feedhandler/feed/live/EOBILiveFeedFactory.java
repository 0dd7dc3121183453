/*
 * Builds the live feeds for an EOBI feed handler. Snapshot and delta feeds become EOBILiveFeed
 * instances on the descriptors the caller passes. Fixed-data and settlement feeds are built as
 * EMDI live feeds, with EMDI templates and A and B addresses and ports taken from EOBIProperties.
 * init() must run before any create method, because every feed is given the handler it stores.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.live;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.live.EMDILiveFeed;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.live.EMDILiveSettlementFeed;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITemplatesProvider;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.EOBIFeedHandler;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.EOBIFeedFactoryInterface;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBIProperties;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBITemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class EOBILiveFeedFactory implements EOBIFeedFactoryInterface {

	private EOBIFeedHandler feedHandler;

	@Override
	public void init(EOBIFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
	}

	@Override
	public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
		Header<Feed> header = new Header<>();
		// Only the first entry of each fixed-data address and port array is used. A port string
		// that is not a decimal integer makes Integer.parseInt throw NumberFormatException before
		// any feed is made.
		header.addLast(new EMDILiveFeed(EMDITemplatesProvider.fixedData, FeedType.FixedData, parser,
				new FeedDesc(FeedType.FixedData, FeedService.ServiceA, EOBIProperties.instance.getFixedDataAddressA()[0], Integer.parseInt(EOBIProperties.instance.getFixedDataPortA()[0]), 0),
				new FeedDesc(FeedType.FixedData, FeedService.ServiceB, EOBIProperties.instance.getFixedDataAddressB()[0], Integer.parseInt(EOBIProperties.instance.getFixedDataPortB()[0]), 0), feedHandler));
		// The returned header holds exactly one feed.
		return header;
	}

	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
		return new EOBILiveFeed(EOBITemplatesProvider.getInstance(), FeedType.Snapshot, parser, feedA, feedB, feedHandler);
	}

	@Override
	public Feed createDeltaFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
		return new EOBILiveFeed(EOBITemplatesProvider.getInstance(), FeedType.Delta, parser, feedA, feedB, feedHandler);
	}

	@Override
	public Feed createSettlementFeed(Parser parser) {
		// Settlement ports already come from the properties as numbers, so this path does no
		// parsing, unlike the fixed-data path.
		return new EMDILiveSettlementFeed(EMDITemplatesProvider.settlement, FeedType.Settlement, parser,
				new FeedDesc(FeedType.Settlement, FeedService.ServiceA, EOBIProperties.instance.getSettlementPricesAStreamAddress(), EOBIProperties.instance.getSettlementPricesAStreamPort(), 0),
				new FeedDesc(FeedType.Settlement, FeedService.ServiceB, EOBIProperties.instance.getSettlementPricesBStreamAddress(), EOBIProperties.instance.getSettlementPricesBStreamPort(), 0),
				feedHandler);
	}

	/**
	 * Live mode does nothing on connection; the replay factory starts its delta feeds at this
	 * point instead.
	 */
	@Override
	public void notifyConnected() {
	}
}

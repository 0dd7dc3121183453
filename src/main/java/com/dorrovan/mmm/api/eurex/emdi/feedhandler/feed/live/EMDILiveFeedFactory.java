/*
 * Builds live EMDI feeds for the fixed-data, snapshot, delta and settlement streams, each with its
 * own template set and feed type. init must be called first, because every feed receives the
 * handler stored there; without it, the handler passed on is null. Snapshot and delta feeds take
 * their A and B descriptions from the caller. Fixed-data and settlement feeds build theirs from
 * EMDIProperties.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.live;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.EMDIFeedHandler;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.EMDIFeedFactoryInterface;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIProperties;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class EMDILiveFeedFactory implements EMDIFeedFactoryInterface {

	private EMDIFeedHandler feedHandler;

    @Override
	public void init(EMDIFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
	}

	@Override
    public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
        Header<Feed> feeds = new Header<Feed>();
        // Only the first configured fixed-data address and port on each side are used; the ports
        // go through Integer.parseInt, so a non-numeric value throws NumberFormatException and no
        // feed is built.
        feeds.addLast(new EMDILiveFeed(EMDITemplatesProvider.fixedData, FeedType.FixedData, parser, 
                new FeedDesc(FeedType.FixedData, FeedService.ServiceA, EMDIProperties.instance.getFixedDataAddressA()[0], Integer
                        .parseInt(EMDIProperties.instance.getFixedDataPortA()[0]), 0),
                        new FeedDesc(FeedType.FixedData, FeedService.ServiceB, EMDIProperties.instance.getFixedDataAddressB()[0], Integer.parseInt(EMDIProperties.instance.getFixedDataPortB()[0]), 0),
                        feedHandler)
        );
        return (feeds);
    }

	@Override
    public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
        // Each call builds a new feed, so every snapshot refresh gets its own instance.
        return (new EMDILiveFeed(EMDITemplatesProvider.snapshot, FeedType.Snapshot, parser, feedA, feedB, feedHandler));
    }

	@Override
    public Feed createDeltaFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
        return (new EMDILiveFeed(EMDITemplatesProvider.delta, FeedType.Delta, parser, feedA, feedB, feedHandler));
    }
    
    @Override
    public Feed createSettlementFeed(Parser parser) {
        // Settlement uses its own live feed subclass, with addresses and ports read directly from
        // the settlement price settings.
        return ((new EMDILiveSettlementFeed(EMDITemplatesProvider.settlement, FeedType.Settlement, parser, 
                new FeedDesc(FeedType.Settlement, FeedService.ServiceA, EMDIProperties.instance.getSettlementPricesAStreamAddress(), EMDIProperties.instance.getSettlementPricesAStreamPort(), 0),
                new FeedDesc(FeedType.Settlement, FeedService.ServiceB, EMDIProperties.instance.getSettlementPricesBStreamAddress(), EMDIProperties.instance.getSettlementPricesBStreamPort(), 0),
                feedHandler))); 
    }

	@Override
	public void notifyConnected() {
		// nothing to be done here
	}	

}

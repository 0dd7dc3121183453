/*
 * Creates the NFX feeds for a feed handler: a Glimpse TCP feed for fixed data and for snapshots,
 * and NFXLiveFeed instances for delta and AMD messages. init must run first, because the live
 * feeds receive the stored handler; the TCP feeds take their settings from NFXProperties.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.feed.live;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.feed.live.GlimpseTCPFeed;
import com.dorrovan.mmm.api.nfx.feedhandler.NFXFeedHandler;
import com.dorrovan.mmm.api.nfx.feedhandler.util.NFXProperties;

public class NFXLiveFeedFactory implements FeedFactory<NFXFeedHandler> {

	private NFXFeedHandler feedHandler;
	
	@Override
	public void init(NFXFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
	}
	
	@Override
	public void notifyConnected() {
	}
	
	@Override
	public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
		Header<Feed> header = new Header<Feed>();
		// Only the first configured A-side address and port are used, and a non-numeric port
		// throws NumberFormatException. The feed is registered with the parser before it is
		// returned as the header's only element.
		GlimpseTCPFeed feed = new GlimpseTCPFeed(FeedType.FixedData, parser, new FeedDesc(FeedType.FixedData, FeedService.ServiceA,
				NFXProperties.instance.getFixedDataAddressA()[0], Integer.parseInt(NFXProperties.instance.getFixedDataPortA()[0]), 0), NFXProperties.instance);
		parser.registerFeed(feed);
		header.addLast(feed);
		return header;
	}

	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
		// Snapshots use only the A description; feedB is ignored.
		return new GlimpseTCPFeed(FeedType.Snapshot, parser, feedA, NFXProperties.instance);
	}

	@Override
	public Feed createDeltaFeed(Parser deltaParser, FeedDesc feedA, FeedDesc feedB) {
		return new NFXLiveFeed(FeedType.Delta, deltaParser, feedA, feedB, this.feedHandler);
	}

	public Feed createAMDFeed(Parser amdParser, FeedDesc feedA, FeedDesc feedB) {
		// Built like the delta feed but with the AMD feed type; both A and B descriptions are
		// passed through.
		return new NFXLiveFeed(FeedType.AMD, amdParser, feedA, feedB, this.feedHandler);
	}

}

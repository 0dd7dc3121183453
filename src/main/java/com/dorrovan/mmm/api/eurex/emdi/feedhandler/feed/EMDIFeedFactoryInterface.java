/*
 * Extends the generic feed factory, bound to the EMDI feed handler, with one extra operation that
 * builds the settlement feed from a given parser.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed;

import com.dorrovan.mmm.api.eurex.emdi.feedhandler.EMDIFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;

public interface EMDIFeedFactoryInterface extends FeedFactory<EMDIFeedHandler> {

	/**
     * constructor for SettlementFeed
     */
    Feed createSettlementFeed(Parser parser);
	
	
}

/*
 * A feed factory bound to EOBIFeedHandler that can also build a settlement feed around a given
 * parser.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed;

import com.dorrovan.mmm.api.eurex.eobi.feedhandler.EOBIFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;

public interface EOBIFeedFactoryInterface extends FeedFactory<EOBIFeedHandler> {
    Feed createSettlementFeed(Parser parser);
}

/*
 * Adds to the generic feed factory, typed to LiffeFeedHandler, two builders for the high/low
 * feeds; each takes the parser plus the snapshot and delta descriptors.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.liffe.feedhandler.LiffeFeedHandler;

public interface LiffeFeedFactory extends FeedFactory<LiffeFeedHandler> {

    Feed createHighLowSnapshotFeed(Parser parser, FeedDesc snapshotDesc, FeedDesc deltaDesc);

    Feed createHighLowFeed(Parser parser, FeedDesc snapshotDesc, FeedDesc deltaDesc);
    
}

/*
 * Builds the feeds for a feed handler: init receives the handler, and then the fixed-data feeds
 * and the snapshot and delta feeds are created, each from a main and a backup descriptor.
 * notifyConnected is a separate callback on the same factory.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;

public interface FeedFactory<T extends AbstractFeedHandler> {
    public void init(T feedHandler);
    Header<Feed> createFixedDataFeeds(AbstractFixedDataParser fixedDataParser);
    Feed createSnapshotFeed(Parser parser, FeedDesc mainFeedDesc, FeedDesc backupFeedDesc);
    Feed createDeltaFeed(Parser parser, FeedDesc mainFeedDesc, FeedDesc backupFeedDesc);

    void notifyConnected();

}

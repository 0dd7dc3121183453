/*
 * Contract for the factories that supply NLX data sources. The handler calls init with itself and
 * then gets the fix-data resource. Snapshot and delta feeds are built from a parser plus A and B
 * stream descriptors. notifyConnected is called once the market feeds have connected.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.feed;

import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.nlx.feedhandler.NLXFeedHandler;

public interface NLXFeedFactoryInterface {
    void init(NLXFeedHandler feedHandler);
    AbstractFixResource createFixedDataResource(FeedHandlerListeners listeners, NLXFeedHandler feedHandler);
    Feed createSnapshotFeed(Parser snapshotParser, FeedDesc snapshotStreamA, FeedDesc snapshotStreamB);
    Feed createDeltaFeed(Parser deltaParser, FeedDesc deltaStreamA, FeedDesc deltaStreamB);
    void notifyConnected();
}

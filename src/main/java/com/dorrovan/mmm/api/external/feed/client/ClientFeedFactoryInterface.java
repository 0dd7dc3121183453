/*
 * Strategy that builds the client handler's data sources. ClientFeedHandler calls init with itself
 * first and then asks for the fixed-data resource in its constructor. It calls notifyConnected
 * once its market feeds report connection. The snapshot and delta methods build a feed from a
 * parser and its stream descriptors.
 */
package com.dorrovan.mmm.api.external.feed.client;

import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;

public interface ClientFeedFactoryInterface {

    void init(ClientFeedHandler feedHandler);

    AbstractFixResource createFixedDataResource(FeedHandlerListeners listeners, ClientFeedHandler feedHandler);

    Feed createSnapshotFeed(Parser snapshotParser, FeedDesc streamA, FeedDesc streamB);

    Feed createDeltaFeed(Parser deltaParser, FeedDesc streamA, FeedDesc streamB);

    void notifyConnected();

}

/*
 * Factory for live client feeds. It creates a FIX resource configured from local files and chooses
 * multicast or TCP feed classes from a setting read once at class load. It ignores the connected
 * notice.
 */
package com.dorrovan.mmm.api.external.feed.client;

import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.external.feed.server.FeedsServerProperties;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.FixResource;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class ClientLiveFeedFactory implements ClientFeedFactoryInterface {

    /**
     * Read once at class initialization, so changing the property needs a restart to switch
     * between multicast and TCP.
     */
    private static final boolean useMulticast = FeedsServerProperties.instance.useMulticast();
    private ClientFeedHandler feedHandler;

    @Override
    public void init(final ClientFeedHandler feedHandler) {
        this.feedHandler = feedHandler;
    }

    @Override
    public AbstractFixResource createFixedDataResource(final FeedHandlerListeners listeners, final ClientFeedHandler feedHandler) {
        // The handler fills several listener roles. Both configuration paths are relative to the
        // working directory, and both predicates accept everything.
        return new FixResource(listeners,  feedHandler, feedHandler.getMarketsManager(), feedHandler, feedHandler.getFeedHandlerType(),
                feedHandler.getIndicesAndWeights(), feedHandler, "./quickfix.feed.client.cfg", "./fix.feed.client.properties", Predicates.any(), Predicates.any());
    }

    @Override
    public Feed createSnapshotFeed(final Parser snapshotParser, final FeedDesc streamA, final FeedDesc streamB) {
        // Multicast feeds read both streams, while the TCP feed is given only streamA and never
        // sees streamB.
        return useMulticast ? new ClientFeed(snapshotParser, streamA, streamB, FeedType.Snapshot) : new ClientTCPFeed(snapshotParser, streamA, FeedType.Snapshot);
    }

    @Override
    public Feed createDeltaFeed(final Parser deltaParser, final FeedDesc streamA, final FeedDesc streamB) {
        return useMulticast ? new ClientFeed(deltaParser, streamA, streamB, FeedType.Delta) : new ClientTCPFeed(deltaParser, streamA, FeedType.Delta);
    }

    /**
     * The live setup needs no action once market feeds connect.
     */
    @Override
    public void notifyConnected() {
    }
}

/*
 * Chooses, once at class initialization, which factory builds the client feeds, based on the feed
 * source configured for the Client handler type. Every ClientFeedHandler then shares that single
 * instance.
 */
package com.dorrovan.mmm.api.external.feed.client;

import com.dorrovan.mmm.api.external.feed.client.player.ClientManagerFeedFactory;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.utils.GlobalProperties;

public class ClientFeedFactory {

    public static ClientFeedFactoryInterface feedFactory = createFeedFactory();

    private static ClientFeedFactoryInterface createFeedFactory() {
        K300FeedSource feedSource = GlobalProperties.getInstance().getK300FeedSource(FeedHandlerType.FeedHandlerTypeEnum.Client);
        switch (feedSource) {
        case Live :
            return new ClientLiveFeedFactory();
        case Manager :
            return new ClientManagerFeedFactory();
        // Any other configured source falls back to the live factory, the same as Live.
        default:
            return new ClientLiveFeedFactory();
        }
    }
}

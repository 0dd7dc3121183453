/*
 * Picks the EOBI feed factory once, when the class loads, from the configured feed source.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed;

import com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.live.EOBILiveFeedFactory;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.player.EOBIManagerFeedFactory;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBIProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;

public class EOBIFeedFactory {
    public static EOBIFeedFactoryInterface factory;

    static {
        FeedSource feedSource = EOBIProperties.instance.getFeedSource();
        switch (feedSource) {
            case Live:
                factory = new EOBILiveFeedFactory();
                break;
            case Manager:
                factory = new EOBIManagerFeedFactory();
                break;
            // Any source other than Manager, including Live, falls back to the live factory.
            default:
                factory = new EOBILiveFeedFactory();
        }
    }
}

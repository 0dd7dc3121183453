/*
 * Chooses the NLX feed factory once, when the class is initialized, from the configured feed
 * source. Live and Manager map to their own factories, and any other value falls back to the live
 * one.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.nlx.feedhandler.feed.live.NLXLiveFeedFactory;
import com.dorrovan.mmm.api.nlx.feedhandler.feed.player.NLXManagerFeedFactory;
import com.dorrovan.mmm.api.nlx.feedhandler.util.NLXProperties;

public class NLXFeedFactory {

    /**
     * This single static instance is shared by every handler that uses it.
     */
    public static NLXFeedFactoryInterface feedFactory = createFeedFactory();

    private static NLXFeedFactoryInterface createFeedFactory() {

        FeedSource feedSource = NLXProperties.instance.getFeedSource();
        switch (feedSource) {
            case Live: return new NLXLiveFeedFactory();
            case Manager: return new NLXManagerFeedFactory();
        }
        return new NLXLiveFeedFactory();
    }
}

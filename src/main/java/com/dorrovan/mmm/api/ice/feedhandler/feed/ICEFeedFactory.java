/*
 * Picks the feed factory once, when the class is first used, from the configured feed source:
 * Manager gives the manager factory, while Live and any other value give the live factory.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.ice.feedhandler.ICEFeedHandler;
import com.dorrovan.mmm.api.ice.feedhandler.feed.live.ICELiveFeedFactory;
import com.dorrovan.mmm.api.ice.feedhandler.feed.player.ICEManagerFeedFactory;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;

public class ICEFeedFactory {
    /**
     * Public and not final, so every caller reads this single shared instance.
     */
    public static FeedFactory<ICEFeedHandler> feedFactory = createFeedFactory();

    private static FeedFactory<ICEFeedHandler> createFeedFactory() {
        FeedSource feedSource = ICEProperties.instance.getFeedSource();

        switch (feedSource) {
            case Live:
                return new ICELiveFeedFactory();
            case Manager:
                return new ICEManagerFeedFactory();
            default:
                return new ICELiveFeedFactory();
        }
    }
}

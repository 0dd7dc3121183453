/*
 * Feed factory with an extra init that receives the LSE-specific feed handler.
 */
package com.dorrovan.mmm.api.lse.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.lse.feedhandler.LSEFeedHandler;

public interface LSEFeedFactory extends FeedFactory {
    void init(LSEFeedHandler feedHandler);
}

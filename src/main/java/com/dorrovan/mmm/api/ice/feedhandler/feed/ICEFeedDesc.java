/*
 * Feed descriptor that adds a market id to the base description and passes 0 as the base
 * constructor's last argument.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class ICEFeedDesc extends FeedDesc {

    public int marketId;

    public ICEFeedDesc(FeedType type, FeedService service, String address, int port, int marketId) {
        super(type, service, address, port, 0);
        this.marketId = marketId;
    }
}

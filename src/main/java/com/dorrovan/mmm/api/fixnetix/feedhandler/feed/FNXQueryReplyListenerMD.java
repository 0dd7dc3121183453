/*
 * Associates a query tag with the listener awaiting its reply, and stamps the market time at which
 * the pairing was created.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

public class FNXQueryReplyListenerMD {
    public final long timestamp = MarketTimeManager.instance.getMarketTime();
    public final int queryTag;
    public final FNXQueryReplyListener listener;

    public FNXQueryReplyListenerMD(int queryTag, FNXQueryReplyListener listener) {
        this.queryTag = queryTag;
        this.listener = listener;
    }
}

package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

/** listener for reconnection of the FNX feed */
public interface FNXPostReconnectListener {
    /**
     * Called after a reconnect's login succeeds, so listeners can restore state such as
     * subscriptions.
     */
    public void happend();
}

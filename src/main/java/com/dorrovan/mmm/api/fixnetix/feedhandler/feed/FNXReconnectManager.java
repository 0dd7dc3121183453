/*
 * Contract for restarting a feed connection and its listening task after a drop.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

public interface FNXReconnectManager {
    boolean reconnect(FNXFeed fxFeed, Runnable fxListener);
}

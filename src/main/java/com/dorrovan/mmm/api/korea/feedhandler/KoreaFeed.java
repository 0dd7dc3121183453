/*
 * Abstract Korea market feed, used by KoreaFeedHandler in a fixed order: connect with a listener,
 * processFixData once connected, then startListen after the fixed data is collected, with market
 * depth fixed at five levels.
 */
package com.dorrovan.mmm.api.korea.feedhandler;

import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataCollectedListener;

public abstract class KoreaFeed {
    public static final int koreaMarketDepth = 5;
    public abstract void connect(ConnectionListener connListener);

    public abstract void disconnect();

    public abstract void startListen();

    public abstract void processFixData(FixDataCollectedListener fixDataCollectedListener);

}

/*
 * Wraps a TCP fixed-data feed as a recorder feed and hands it the inherited recording file handle,
 * so the messages it receives are written to that file.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed.recorder;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.ice.feedhandler.feed.ICEFeedDesc;

import java.io.IOException;
import java.util.Map;

public class ICERecorderFixedDataFeed extends RecorderFeed {
    private final ICETCPRecorderFeed fixDataFeed;

    public ICERecorderFixedDataFeed(String name, FeedProperties prop, ICEFeedDesc feed, String network, Map<Integer, TradableType> baseAssetMarketIDs) {
        super(name, prop, feed, network);
        // The TCP feed gets no parser; its read task writes raw message bytes through bfw.
        fixDataFeed = new ICETCPRecorderFeed(FeedType.FixedData, null, feed, baseAssetMarketIDs, bfw);
    }

    @Override
    public void connect() throws IOException {
        fixDataFeed.connect();
    }

    @Override
    public void disconnect() throws IOException {
        // The TCP feed is closed before the inherited disconnect runs.
        fixDataFeed.disconnect();
        super.disconnect();
    }
}

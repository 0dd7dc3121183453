/*
 * Snapshot parser for the LSE handler: the constructor stores none of its arguments, every
 * callback returns without acting, and shouldWarnOnMissingPackets reports false for any gap size
 * or job id.
 */
package com.dorrovan.mmm.api.lse.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.Map;

public class LSESnapshotParser implements Parser {

    public LSESnapshotParser(MarketsManager marketsManager, Map<Integer, Integer> orderTickPrices, Map<Integer, Integer> stratTickPrices, FeedHandlerListeners listeners, boolean isPlayer, boolean continuousSnapshot, int id) {

    }

    @Override
    public void registerFeed(Feed feed) {

    }

    @Override
    public void setPacket(Object data, String ipAndPort) {

    }

    @Override
    public void packetDone() {

    }

    @Override
    public boolean shouldWarnOnMissingPackets(int missingPackets, int jobId) {
        return false;
    }

    @Override
    public void parse(Object processedMessage) {


    }
}

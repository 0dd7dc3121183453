/*
 * Delta-feed parser for the LSE handler, built by the parser factory with the owning feed handler;
 * each overridden callback (snapshot refresh, feed registration, parsing and packet delivery)
 * returns without acting on its input.
 */
package com.dorrovan.mmm.api.lse.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.lse.feedhandler.LSEFeedHandler;

public class LSEDeltaParser extends AbstractParser implements DeltaParser {

    private final LSEFeedHandler feedHandler;

    public LSEDeltaParser(LSEFeedHandler feedHandler) {
        this.feedHandler = feedHandler;
    }

    @Override
    public void refreshFromSnapshotOccurred() {

    }

    @Override
    public void registerFeed(Feed desc) {
    }

    @Override
    public void parse(Object processedMessage) {
    }

    @Override
    public void setPacket(Object data, String ipAndPort) {

    }
}

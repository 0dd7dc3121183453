/*
 * Parser contract: register feeds, take a packet with its feed name, parse it, finish it, and
 * decide on sequence-gap warnings.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;

public interface Parser {
    void registerFeed(Feed feed);

    void setPacket(Object packet, String feedName);

    void parse(Object packet);

    void packetDone();

    boolean shouldWarnOnMissingPackets(int expectedSeqNo, int actualSeqNo);
}

/*
 * Describes one EOBI multicast stream: the base descriptor fields plus a channel id and the
 * dictionary version that EOBIAbstractFeed uses to pick its message decoder.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class EOBIFeedDesc extends FeedDesc {
    public final int channelId;
    public final String dictionaryVersion;

    public EOBIFeedDesc(FeedType type, FeedService service, String address, int port, int channelId, String dictionaryVersion) {
        super(type, service, address, port, 0);
        this.channelId = channelId;
        this.dictionaryVersion = dictionaryVersion;
    }
}

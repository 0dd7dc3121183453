/*
 * Multi-player feed for the client recordings, which creates a ClientPlayerFeed for each
 * registered address and port and passes it its own feed type. Its name is "Client" plus the feed
 * type, such as "ClientDelta", and getFeeds exposes the player feeds it holds.
 */
package com.dorrovan.mmm.api.external.feed.client.player;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class ClientMultiPlayerFeed extends MultiPlayerFeed {
    public ClientMultiPlayerFeed(FeedType feedType) {
        super(feedType);
    }

    protected PlayerFeed createPlayerFeed(String feedIPAndPort, Parser parser) {
        return new ClientPlayerFeed(feedIPAndPort, parser, feedType);
    }

    public String getName() {
        return "Client" + feedType;
    }

    public Header<PlayerFeed> getFeeds() {
        return feeds;
    }
}

/*
 * Specializes the generic multi-player feed so that each player it creates is an ICEPlayerFeed
 * carrying this feed's type, names itself "ICE" followed by the feed type, and exposes its player
 * list so the factory can register one empty feed per player.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class ICEMultiPlayerFeed extends MultiPlayerFeed {

    public ICEMultiPlayerFeed(FeedType feedType) {
        super(feedType);
    }

    @Override
    protected PlayerFeed createPlayerFeed(final String feedIPAndPort, Parser parser) {
        return new ICEPlayerFeed(feedIPAndPort, parser, feedType);
    }

    @Override
    public String getName() {
        return "ICE" + feedType;
    }

    public Header<PlayerFeed> getFeeds() {
        return feeds;
    }
}

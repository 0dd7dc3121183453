/*
 * Plays several EMDI addresses of one feed type together: the base class calls createPlayerFeed
 * for each address, and this returns an EMDIPlayerFeed that shares the parser and the feed type.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class EMDIMultiPlayerFeed extends MultiPlayerFeed {

    public EMDIMultiPlayerFeed(FeedType feedType) {
        super(feedType);
    }

    @Override
    protected PlayerFeed createPlayerFeed(String feedIPAndPort, Parser parser) {
        return new EMDIPlayerFeed(feedIPAndPort, parser, feedType);
    }

    @Override
    public String getName() {
        // The name is EMDI followed by the feed type's string form.
        return "EMDI" + feedType;
    }
}

/*
 * Specialises the ITCH live feed for NFX. The parent and the reconnection manager both take their
 * settings from NFXProperties, and the feed reports the NFX handler type and a name made of "NFX"
 * followed by its feed type.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.feed.live;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.feed.live.ITCHLiveFeed;
import com.dorrovan.mmm.api.nfx.feedhandler.util.NFXProperties;

public class NFXLiveFeed extends ITCHLiveFeed {

    public NFXLiveFeed(FeedType feedType, Parser parser, FeedDesc feedDescA, FeedDesc feedDescB,
			AbstractFeedHandler feedHandler) {
		super(feedType, parser, feedDescA, feedDescB, feedHandler, NFXProperties.instance);
	}

	@Override
    protected FeedReconnect createReconnectionManager() {
        // Reconnection uses the same NFXProperties instance the feed was built with.
        return new FeedReconnect(NFXProperties.instance);
    }

    @Override
    public String getName() {
        return "NFX" + feedType;
    }

    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.NFX;
    }

}

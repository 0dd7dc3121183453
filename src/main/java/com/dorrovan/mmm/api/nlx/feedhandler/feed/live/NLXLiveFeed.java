/*
 * Specializes the ITCH live feed for NLX: it passes the feed type, parser and both feed
 * descriptions upward with a null fifth argument and the shared NLXProperties instance, builds its
 * reconnect manager from those same properties, and reports NLX as its handler type.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.feed.live;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.feed.live.ITCHLiveFeed;
import com.dorrovan.mmm.api.nlx.feedhandler.util.NLXProperties;

public class NLXLiveFeed extends ITCHLiveFeed {

	public NLXLiveFeed(FeedType feedType, Parser parser, FeedDesc feedDescA,FeedDesc feedDescB) {
		super(feedType,parser,feedDescA,feedDescB,null,NLXProperties.instance);
	}

	@Override
	protected FeedReconnect createReconnectionManager() {
		return new FeedReconnect(NLXProperties.instance);
	}

	@Override
	public String getName() {
		// Appends the inherited feedType to the prefix, so delta and AMD feeds built by the
		// factory get distinct names.
		return "NLX" + feedType;
	}

	@Override
	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.NLX;
	}

}

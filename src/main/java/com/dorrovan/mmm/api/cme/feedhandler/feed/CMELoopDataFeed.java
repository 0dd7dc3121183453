/*
 * A live CME feed whose parse tasks pass only one pass of a looping data stream. Packets before
 * the first sequence number 1 are skipped. Packets from that 1 up to the next 1 are handled. From
 * the second 1 on, everything is skipped.
 */
package com.dorrovan.mmm.api.cme.feedhandler.feed;

import com.dorrovan.mmm.api.cme.feedhandler.feed.live.CMELiveFeed;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.packets.CMEPacketHeader;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import org.apache.log4j.Logger;

public class CMELoopDataFeed extends CMELiveFeed {
	protected static final Logger log = Logger.getLogger(CMELoopDataFeed.class);

	public CMELoopDataFeed(CMETemplatesProvider templatesProvider, FeedType feedType,	Parser parser, FeedDesc feedDescA, FeedDesc feedDescB, int feedChannelId, AbstractFeedHandler feedHandler) {
		super(templatesProvider, feedType, parser, feedDescA, feedDescB, feedHandler);
		this.feedChannelId = feedChannelId;
	}


	/**
	 * Field initializers run after the super constructor and before the constructor body, so the
	 * feedChannelId passed in overwrites this 0.
	 */
	public int feedChannelId = 0;
	public boolean finishedFixedDataProcess = false;

	@Override
	protected CMEParseFixedFeedTask createParseFeedTask(boolean isMain) {
		return new CMEParseFixedFeedTask(isMain);
	}

	protected class CMEParseFixedFeedTask extends CMEParseFeedTask {

		public boolean startedDataLoop = false;
		public boolean finishedDataLoop = false;

		public CMEParseFixedFeedTask(boolean isMain) {
			super(isMain);
		}

		@Override
		protected boolean isPacketRelevant(Object packet) {
			// Example: the first 1 starts the loop, 2 through n pass, and the next 1 ends it; that
			// packet is itself rejected. The main and backup tasks each keep their own flags.
			if (((CMEPacketHeader)packet).seqNum == 1) {
				if (!startedDataLoop) {
			    	startedDataLoop = true;
			    } else {
			    	finishedDataLoop = true;
			    }
			}
			return ((!finishedDataLoop) && startedDataLoop);
		}
	}
}

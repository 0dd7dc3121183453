/*
 * Snapshot parser whose constructor ignores all its arguments and whose registration, packet and
 * parse hooks do nothing; shouldWarnOnMissingPackets answers false for any gap range.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.Map;

public class MXHSVSnapshotParser extends AbstractParser {
	/**
	 * None of the constructor arguments is stored or used.
	 */
	public MXHSVSnapshotParser(MarketsManager contractManager, Map<Integer, Integer> snapshotDepths,
			Map<Integer, Integer> deltaSnapshotDepths, FeedHandlerListeners feedHandlerListeners, boolean isPlayer,
			boolean deltaSubscribeCompleted, int snapshotRequestId) {

	}

	@Override
	public void registerFeed(Feed feed) {

	}
	@Override
	public void setPacket(Object packetObj, String feedIPAndPort) {

	}
	@Override
	public void parse(Object processedMessage) {

	}
	@Override
	public boolean shouldWarnOnMissingPackets(int firstMissing, int lastMissing) {
		return false;
	}


}

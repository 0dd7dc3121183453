/*
 * Delta parser that hands each processed message back to the message itself to parse against the
 * feed handler. Snapshot refresh, feed registration and packet setting do nothing.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;

public class MXHSVDeltaParser extends AbstractParser implements DeltaParser {
	private final MXHSVFeedHandler feedHandler;
	
	public MXHSVDeltaParser(MXHSVFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
	}

	@Override
	public void refreshFromSnapshotOccurred() {
	}

	@Override
	public void registerFeed(Feed feed) {

	}
	@Override
	public void setPacket(Object packetObj, String feedIPAndPort) {

	}

	@SuppressWarnings("all")
	@Override
	public void parse(Object processedMessage) {
		// The cast throws ClassCastException for anything but an MXHSVMessage; unlike the player
		// path, parseMessage here is called without the sequence flag.
		MXHSVMessage message = (MXHSVMessage) processedMessage;
		message.parseMessage(feedHandler);
	}

}

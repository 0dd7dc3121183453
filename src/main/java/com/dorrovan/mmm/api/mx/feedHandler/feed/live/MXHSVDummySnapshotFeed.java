/*
 * A Feed that does nothing. It ignores its parser, has empty connect and disconnect, always
 * reports itself connected, never asks to reconnect and returns a null name.
 */
package com.dorrovan.mmm.api.mx.feedHandler.feed.live;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;

import java.io.IOException;

public class MXHSVDummySnapshotFeed implements Feed{
	
	public MXHSVDummySnapshotFeed(Parser parser) {
	}
	
	@Override
	public void connect() throws IOException {
	}

	@Override
	public boolean shouldReconnect() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public void disconnect() throws IOException {
	}

	@Override
	public String getName() {
		return null;
	}

}

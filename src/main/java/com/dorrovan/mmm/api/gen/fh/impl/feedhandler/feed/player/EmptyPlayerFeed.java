/*
 * Base for player feeds that need no connection: they never ask to reconnect, always report
 * connected, and connect and disconnect do nothing.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;

import java.io.IOException;

public abstract class EmptyPlayerFeed implements Feed {

	@Override
	public boolean shouldReconnect() {
		return false;
	}
	
	@Override
	public boolean isConnected() {
		return true;
	}
	
	@Override
	public void connect() throws IOException {
	}
	
	@Override
	public void disconnect() throws IOException {
	}
	
}

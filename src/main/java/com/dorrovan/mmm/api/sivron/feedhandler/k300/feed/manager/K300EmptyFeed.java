/*
 * A K300 feed that carries no data. It has no channel and never asks to reconnect. Its header
 * read, reconnect and close do nothing. Listeners added to it are kept in order in a header list,
 * which getK300Listeners returns.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.manager;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300Feed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.server.K300Listener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public class K300EmptyFeed implements K300Feed {

	public ReadableByteChannel getChannel() {
		return null;
	}

	public boolean autoInit() {
		return false;
	}

	public boolean shouldReconnect() {
		return false;
	}

	public void reconnect() throws IOException {
	}

	public void readNextMsgHeader(ByteBuffer msgHeaderBB) throws IOException {
	}

	public void close() throws IOException {
	}

	private Header<K300Listener> k300Listeners = new Header<K300Listener>();

	public void addK300Listener(K300Listener k300Listener) {
		k300Listeners.addLast(k300Listener);
	}

	public Header<K300Listener> getK300Listeners() {
		return k300Listeners;
	}
}

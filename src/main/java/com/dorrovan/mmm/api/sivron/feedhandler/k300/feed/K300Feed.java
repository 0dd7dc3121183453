/*
 * Contract for a K300 source: it exposes its byte channel, says whether it starts by itself and
 * wants reconnecting, reads message headers into a supplied buffer, closes, and keeps K300
 * listeners.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.server.K300Listener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public interface K300Feed{

	public abstract ReadableByteChannel getChannel();

	public abstract boolean autoInit();

	public abstract boolean shouldReconnect();

	public abstract void reconnect() throws IOException;
	
	public abstract void readNextMsgHeader(ByteBuffer msgHeaderBB) throws IOException;

	public abstract void close() throws IOException;

	public void addK300Listener(K300Listener listener);

	public Header<K300Listener> getK300Listeners();
	
}

package com.dorrovan.mmm.api.sivron.feedhandler.k300.server;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.K300MsgParser;

/**
 * Callback for each message read from the K300 feed.
 */
public interface K300Listener {
	/**
	 * Handling new data received from the feed
	 *
	 * @param msgSize size of buffer that holds the message data
	 * @param messageBuffer buffer that holds the message data
	 * @param parser parser to use for this message
	 */
	void newData(int msgSize, byte[] messageBuffer, K300MsgParser parser);

	/**
	 * Called before the feed reconnects.
	 */
	void beforeReconnect();
}

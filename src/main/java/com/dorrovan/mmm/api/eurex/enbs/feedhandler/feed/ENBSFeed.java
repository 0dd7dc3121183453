/*
 * Feed contract: connect, hand out a parse task to run on its own thread, disconnect, and report
 * login and reconnect state.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed;

import java.io.IOException;

public interface ENBSFeed {

	Runnable getParseFeedTask();
	boolean isLoggedIn();
	boolean autoInit();
	boolean shouldReconnect();
	
	void connect() throws IOException;
	void disconnect() throws IOException;
}

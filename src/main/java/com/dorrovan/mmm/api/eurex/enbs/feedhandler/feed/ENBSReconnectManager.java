/*
 * Reconnects a feed and restarts the listen task given with it.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed;

public interface ENBSReconnectManager {
	boolean reconnect(ENBSFeed feed, Runnable listenTask);
}

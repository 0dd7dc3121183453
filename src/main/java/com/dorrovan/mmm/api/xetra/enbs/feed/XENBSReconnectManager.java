package com.dorrovan.mmm.api.xetra.enbs.feed;

public interface XENBSReconnectManager {
	/**
	 * Schedules a reconnection attempt, if this reconnection manager wishes to do so.
	 * @param feed the feed to reconnect
	 * @param parseFeedTask the parse feed task the feed should execute when successfully reconnect
	 * @return whether reconnect was scheduled.
	 */
	boolean reconnect(XENBSFeed feed, Runnable parseFeedTask);
}

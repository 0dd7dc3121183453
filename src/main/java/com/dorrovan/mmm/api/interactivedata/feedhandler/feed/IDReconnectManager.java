/*
 * Schedules reconnecting a feed and then rerunning its listen task.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

public interface IDReconnectManager {

	public boolean reconnect(IDFeed feedHandler, Runnable listenTask);

}

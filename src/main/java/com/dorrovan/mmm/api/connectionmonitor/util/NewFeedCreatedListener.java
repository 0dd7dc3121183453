package com.dorrovan.mmm.api.connectionmonitor.util;

/**
 * Receives each connection-monitored feed as it is loaded, so it can be watched.
 */
public interface NewFeedCreatedListener {

	/**
	 * Called when a ConnectionMonitored feed is loaded
	 * 
	 * @param newFeed
	 */
	void newFeedCreated(ConnectionMonitorableFeed newFeed);

}

package com.dorrovan.mmm.api.connectionmonitor.util;

import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;

/**
 * Receives status reports for monitored feeds.
 */
public interface FeedStatusListener {

	/**
	 * Called to report the connection status of a feed
	 * 
	 * @param feed
	 * @param status
	 */
	void feedStatus(ConnectionMonitorableFeed feed, ConnectionStatus status);

}

/*
 * Contract for a feed that can be connection-monitored: it reports its own status, an ID and its
 * feed handler type.
 */
package com.dorrovan.mmm.api.connectionmonitor.util;

import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;

public interface ConnectionMonitorableFeed {

	ConnectionStatus isValid();
	String getID();
	FeedHandlerType getFeedHandlerType();

}

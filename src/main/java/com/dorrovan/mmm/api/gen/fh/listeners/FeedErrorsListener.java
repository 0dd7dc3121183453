/*
 * Callbacks for feed problems: generic errors raised and resolved, and short-term and persistent
 * high latency per feed handler type.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;

public interface FeedErrorsListener {
	void feedErrorOccurred(String feedName, int errorNumber, String errorText);
	void feedErrorResolved(int errorNumber, String errorText);
	void highLatencyReached(FeedHandlerType feedHandlerType, double latencyMillis);
	void highLatencyEnded(FeedHandlerType feedHandlerType);
	void persistentHighLatencyReached(FeedHandlerType feedHandlerType);
}

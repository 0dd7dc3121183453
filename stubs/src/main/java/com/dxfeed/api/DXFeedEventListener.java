package com.dxfeed.api;

import java.util.List;

/**
 * Stands in for dxFeed's DXFeedEventListener.
 */
public interface DXFeedEventListener<T> {

	void eventsReceived(List<T> events);
}

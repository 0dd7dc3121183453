package com.dxfeed.api;

/**
 * Stands in for dxFeed's DXFeed: makes subscriptions. The stand-in endpoint is connected to nothing,
 * so no events arrive on them.
 */
public class DXFeed {

	public <T> DXFeedSubscription<T> createSubscription(Class<T> eventType) {
		return new DXFeedSubscription<T>();
	}
}

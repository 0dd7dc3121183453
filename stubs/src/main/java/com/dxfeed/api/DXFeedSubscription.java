package com.dxfeed.api;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for dxFeed's DXFeedSubscription: the symbols subscribed for one event type and the
 * listeners their events go to.
 */
public class DXFeedSubscription<T> {

	private final Set<String> symbols = ConcurrentHashMap.newKeySet();
	private final List<DXFeedEventListener<T>> listeners = new CopyOnWriteArrayList<DXFeedEventListener<T>>();

	public void addEventListener(DXFeedEventListener<T> listener) {
		listeners.add(listener);
	}

	public void addSymbols(Collection<String> added) {
		symbols.addAll(added);
	}

	public void removeSymbols(Collection<String> removed) {
		symbols.removeAll(removed);
	}

	public void setSymbols(Collection<String> newSymbols) {
		symbols.clear();
		symbols.addAll(newSymbols);
	}
}

package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's market event base: every event names the symbol it is for.
 */
public abstract class Event {

	private final String eventSymbol;

	protected Event(String eventSymbol) {
		this.eventSymbol = eventSymbol;
	}

	public String getEventSymbol() {
		return eventSymbol;
	}
}

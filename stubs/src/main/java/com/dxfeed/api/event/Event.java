package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's market event base: every event names the symbol it is for. The stand-in
 * feed is connected to nothing, so no event is ever made.
 */
public abstract class Event {

	private String eventSymbol;

	public String getEventSymbol() {
		return eventSymbol;
	}
}

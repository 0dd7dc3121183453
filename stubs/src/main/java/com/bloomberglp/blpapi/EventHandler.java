package com.bloomberglp.blpapi;

/**
 * Stands in for blpapi's EventHandler: receives a session's events.
 */
public interface EventHandler {

	void processEvent(Event event, Session session);
}

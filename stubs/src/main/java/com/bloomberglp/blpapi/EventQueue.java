package com.bloomberglp.blpapi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stands in for blpapi's EventQueue: the events answering one request, taken in order.
 */
public class EventQueue {

	private final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

	public Event nextEvent() throws InterruptedException {
		return events.take();
	}

	void push(Event event) {
		events.add(event);
	}
}

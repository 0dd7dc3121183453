package com.bloomberglp.blpapi;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for a blpapi session to the Bloomberg server. It connects to nothing: it starts, opens
 * services and reports each subscription started, answers each request with an empty response, and
 * delivers no market data of its own.
 */
public class Session extends AbstractSession {

	private final SessionOptions options;
	private final EventHandler handler;
	private final Map<String, Service> services = new HashMap<String, Service>();

	public Session(SessionOptions options, EventHandler handler) {
		this.options = options;
		this.handler = handler;
	}

	public boolean start() {
		// The handler runs here on the caller's thread before start returns; blpapi calls it from
		// its own threads.
		handler.processEvent(new Event(Event.EventType.SESSION_STATUS, new Message("SessionStarted", null)), this);
		return true;
	}

	public synchronized boolean openService(String name) {
		services.put(name, new Service(name));
		return true;
	}

	public synchronized Service getService(String name) {
		return services.get(name);
	}

	public void subscribe(SubscriptionList subscriptions) throws java.io.IOException {
		Message[] started = new Message[subscriptions.size()];
		for (int i = 0; i < started.length; i++) {
			started[i] = new Message("SubscriptionStarted", subscriptions.get(i).correlationID());
		}
		handler.processEvent(new Event(Event.EventType.SUBSCRIPTION_STATUS, started), this);
	}

	/**
	 * Does nothing here; in blpapi it cancels the listed subscriptions.
	 */
	public void unsubscribe(SubscriptionList subscriptions) throws java.io.IOException {
	}

	public void sendRequest(Request request, EventQueue queue, CorrelationID correlationID) throws java.io.IOException {
		queue.push(new Event(Event.EventType.RESPONSE, new Message(request.operation().replace("Request", "Response"), correlationID)));
	}

	@Override
	public void stop(StopOption option) throws InterruptedException {
	}

	@Override
	public String toString() {
		return "Session to " + options.getServerHost() + ":" + options.getServerPort();
	}
}

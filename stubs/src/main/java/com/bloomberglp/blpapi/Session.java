package com.bloomberglp.blpapi;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for a blpapi session to the Bloomberg server. It connects to nothing: there is no
 * Bloomberg server here, so the session does not start, and no status, market data or response
 * ever arrives.
 */
public class Session extends AbstractSession {

	private final Map<String, Service> services = new HashMap<String, Service>();

	public Session(SessionOptions options, EventHandler handler) {
	}

	public boolean start() {
		return false;
	}

	public synchronized boolean openService(String name) {
		services.put(name, new Service());
		return true;
	}

	public synchronized Service getService(String name) {
		return services.get(name);
	}

	public void subscribe(SubscriptionList subscriptions) throws java.io.IOException {
	}

	public void unsubscribe(SubscriptionList subscriptions) throws java.io.IOException {
	}

	public void sendRequest(Request request, EventQueue queue, CorrelationID correlationID) throws java.io.IOException {
	}

	public void stop(StopOption option) throws InterruptedException {
	}
}

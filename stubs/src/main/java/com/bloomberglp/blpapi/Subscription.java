package com.bloomberglp.blpapi;

import java.util.List;

/**
 * Stands in for blpapi's Subscription: a topic, its fields and its correlation ID.
 */
public class Subscription {

	private final String topic;
	private final List<String> fields;
	private final CorrelationID correlationID;

	public Subscription(String topic, List<String> fields, CorrelationID correlationID) {
		this.topic = topic;
		this.fields = fields;
		this.correlationID = correlationID;
	}

	CorrelationID correlationID() {
		return correlationID;
	}

	@Override
	public String toString() {
		return topic + " " + fields;
	}
}

package com.bloomberglp.blpapi;

import java.util.List;

/**
 * Stands in for blpapi's Subscription: a topic, its fields and its correlation ID. The stand-in
 * session subscribes to nothing, so none of them is kept.
 */
public class Subscription {

	public Subscription(String topic, List<String> fields, CorrelationID correlationID) {
	}
}

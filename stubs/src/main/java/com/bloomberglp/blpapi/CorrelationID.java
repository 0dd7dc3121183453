package com.bloomberglp.blpapi;

/**
 * Stands in for blpapi's CorrelationID: ties a request or subscription to the messages answering it.
 */
public class CorrelationID {

	private final Object object;

	public CorrelationID(Object object) {
		this.object = object;
	}

	public Object object() {
		return object;
	}

	@Override
	public String toString() {
		return String.valueOf(object);
	}
}

package com.bloomberglp.blpapi;

/**
 * Stands in for blpapi's Message: a typed sequence of elements answering a correlation ID.
 */
public class Message {

	private Name messageType;
	private CorrelationID correlationID;
	private Element element;

	public Name messageType() {
		return messageType;
	}

	public CorrelationID correlationID() {
		return correlationID;
	}

	public Element asElement() {
		return element;
	}

	public boolean hasElement(Name name) {
		return element.hasElement(name);
	}

	public boolean hasElement(String name) {
		return element.hasElement(name);
	}

	public Element getElement(Name name) {
		return element.getElement(name);
	}

	public Element getElement(String name) {
		return element.getElement(name);
	}
}

/*
 * Wraps one sequence element that carries the message type's name.
 */
package com.bloomberglp.blpapi;

/**
 * Stands in for blpapi's Message: a typed sequence of elements answering a correlation ID.
 */
public class Message {

	private final Name messageType;
	private final CorrelationID correlationID;
	private final Element element;

	Message(String messageType, CorrelationID correlationID) {
		this.messageType = new Name(messageType);
		this.correlationID = correlationID;
		this.element = new Element(messageType, Schema.Datatype.SEQUENCE);
	}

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

	@Override
	public String toString() {
		// Prints only the type and correlation ID, unlike blpapi, which also prints the message's
		// elements.
		return messageType + " " + correlationID;
	}
}

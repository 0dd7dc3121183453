package com.bloomberglp.blpapi;

/**
 * Stands in for blpapi's Request: an operation name with its array elements to fill.
 */
public class Request {

	private final Element element;

	Request(String operation) {
		element = new Element(operation, Schema.Datatype.SEQUENCE);
	}

	/**
	 * The named element, made empty on first use.
	 */
	public Element getElement(String name) {
		// blpapi rejects names outside the request schema; this stub adds them.
		return element.hasElement(name) ? element.getElement(name) : element.addElement(new Element(name, Schema.Datatype.STRING));
	}

	String operation() {
		return element.name().toString();
	}
}

package com.bloomberglp.blpapi;

import java.util.Iterator;

/**
 * Stands in for blpapi's ElementIterator over the sub-elements of an element.
 */
public class ElementIterator implements Iterator<Element> {

	private final Iterator<Element> elements;

	ElementIterator(Iterator<Element> elements) {
		this.elements = elements;
	}

	public boolean hasNext() {
		return elements.hasNext();
	}

	public Element next() {
		return elements.next();
	}
}

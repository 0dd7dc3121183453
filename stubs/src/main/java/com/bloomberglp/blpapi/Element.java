/*
 * Keeps sub-elements and values in two separate lists; sub-elements are looked up by name, and the
 * first match in insertion order wins.
 */
package com.bloomberglp.blpapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for blpapi's Element: a named value holder, either with sub-elements (a sequence) or
 * with a list of values, each a string or an element.
 */
public class Element {

	private final Name name;
	private final Schema.Datatype datatype;
	private final List<Element> elements = new ArrayList<Element>();
	private final List<Object> values = new ArrayList<Object>();

	Element(String name, Schema.Datatype datatype) {
		this.name = new Name(name);
		this.datatype = datatype;
	}

	public Name name() {
		return name;
	}

	public Schema.Datatype datatype() {
		return datatype;
	}

	public boolean isNull() {
		return elements.isEmpty() && values.isEmpty();
	}

	public int numElements() {
		return elements.size();
	}

	public Element getElement(int index) {
		return elements.get(index);
	}

	public Element getElement(Name name) {
		for (Element element : elements) {
			if (element.name.equals(name)) {
				return element;
			}
		}
		// A missing name throws IllegalArgumentException in this stub, unlike blpapi, which throws
		// its NotFoundException.
		throw new IllegalArgumentException("No element " + name + " in " + this.name);
	}

	public Element getElement(String name) {
		return getElement(new Name(name));
	}

	public boolean hasElement(Name name) {
		for (Element element : elements) {
			if (element.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasElement(String name) {
		return hasElement(new Name(name));
	}

	public ElementIterator elementIterator() {
		return new ElementIterator(elements.iterator());
	}

	public int numValues() {
		return values.size();
	}

	public Element getValueAsElement(int index) {
		return (Element) values.get(index);
	}

	public String getValueAsString() {
		if (values.isEmpty()) {
			throw new IllegalStateException("Element " + name + " has no value");
		}
		return String.valueOf(values.get(0));
	}

	public void appendValue(String value) {
		values.add(value);
	}

	Element addElement(Element element) {
		elements.add(element);
		return element;
	}
}

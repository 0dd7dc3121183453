package com.bloomberglp.blpapi;

/**
 * Stands in for blpapi's Name: an element or message type name.
 */
public class Name {

	private final String name;

	public Name(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Name && ((Name) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}

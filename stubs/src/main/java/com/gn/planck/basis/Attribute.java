package com.gn.planck.basis;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for PlanckDB's Attribute: a named value on a node. A label attribute names the node
 * itself and can be searched for with Predicate.labelEqual.
 */
public class Attribute {

	private final String name;
	private final byte[] data;
	private final boolean label;

	private Attribute(String name, byte[] data, boolean label) {
		this.name = name;
		this.data = data;
		this.label = label;
	}

	public static Attribute label(String label) {
		return new Attribute(label, label.getBytes(StandardCharsets.UTF_8), true);
	}

	public static Attribute attribute(String name, String value) {
		return new Attribute(name, value.getBytes(StandardCharsets.UTF_8), false);
	}

	/**
	 * The type code names how the bytes are meant; the bytes are kept as given.
	 */
	public static Attribute attribute(String name, int type, byte[] data) {
		return new Attribute(name, data, false);
	}

	public String getStringName() {
		return name;
	}

	public byte[] getData() {
		return data;
	}

	public String getStringData() {
		return new String(data, StandardCharsets.UTF_8);
	}

	boolean isLabel() {
		return label;
	}
}

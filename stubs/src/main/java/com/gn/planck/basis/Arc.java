package com.gn.planck.basis;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for PlanckDB's Arc: a named edge from a parent node to a child node.
 */
public class Arc {

	private final String name;
	private final Node child;

	Arc(String name, Node child) {
		this.name = name;
		this.child = child;
	}

	public byte[] getName() {
		return name.getBytes(StandardCharsets.UTF_8);
	}

	public Node getChild() {
		return child;
	}
}

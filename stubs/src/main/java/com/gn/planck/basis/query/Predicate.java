package com.gn.planck.basis.query;

/**
 * Stands in for PlanckDB's query predicate; the one kind used here matches nodes by label.
 */
public class Predicate {

	private final String label;

	private Predicate(String label) {
		this.label = label;
	}

	public static Predicate labelEqual(String label) {
		return new Predicate(label);
	}

	public boolean matchesLabel(String nodeLabel) {
		return label.equals(nodeLabel);
	}
}

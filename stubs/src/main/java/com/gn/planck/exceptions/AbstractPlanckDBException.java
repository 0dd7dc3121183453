package com.gn.planck.exceptions;

/**
 * Stands in for PlanckDB's base exception.
 */
public abstract class AbstractPlanckDBException extends Exception {

	protected AbstractPlanckDBException(String message) {
		super(message);
	}
}

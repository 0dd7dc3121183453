package com.gn.planck.exceptions;

/**
 * Stands in for PlanckDB's exception for a lock not obtained within the schema's lock timeout.
 */
public class PlanckDBLockException extends AbstractPlanckDBException {

	public PlanckDBLockException(String message) {
		super(message);
	}
}

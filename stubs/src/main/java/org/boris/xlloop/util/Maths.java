package org.boris.xlloop.util;

/**
 * Stands in for XLLoop's Maths function set; the project only registers the class, and no function of
 * it is called.
 */
public final class Maths {

	private Maths() {
	}
}

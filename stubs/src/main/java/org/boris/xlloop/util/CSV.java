package org.boris.xlloop.util;

/**
 * Stands in for XLLoop's CSV function set; the project only registers the class, and no function of
 * it is called.
 */
public final class CSV {

	private CSV() {
	}
}

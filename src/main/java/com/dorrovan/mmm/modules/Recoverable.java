package com.dorrovan.mmm.modules;

/**
 * Externaly connectable entity (tool , module or platform) capable of saving and restoring state
 */
public interface Recoverable {
	/**
	 * Recovers Object from application Properties
	 */
	void recover();

	/**
	 * Clean up properties file from the removed variable items.
	 */
	void cleanUp();
}

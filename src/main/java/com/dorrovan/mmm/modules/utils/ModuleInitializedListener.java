/*
 * Single-method callback, with no data, for a module having been initialized.
 */
package com.dorrovan.mmm.modules.utils;

public interface ModuleInitializedListener {
	void moduleInitialized();

}

/*
 * Callback reporting a module's running state as a boolean flag.
 */
package com.dorrovan.mmm.modules.utils;

public interface ModuleStateListener {
	void moduleStateChanged(boolean isRunning);     
}

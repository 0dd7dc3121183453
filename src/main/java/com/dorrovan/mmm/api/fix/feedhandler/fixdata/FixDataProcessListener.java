/*
 * Receives the signal that a requested FIX data load has finished.
 */
package com.dorrovan.mmm.api.fix.feedhandler.fixdata;

public interface FixDataProcessListener {

	void fixDataProcessed();

}

/*
 * Lets FixRecorder.stop close the recording files that a processor holds.
 */
package com.dorrovan.mmm.api.fix.feedhandler.recorder;

public interface FixRecorderProcessor {
	public void closeFiles();
}

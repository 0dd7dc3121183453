/*
 * Read and set access to a recordings file pointer, used by the history manager to save and
 * restore replay position.
 */
package com.dorrovan.mmm.model.markets.history;

public interface RecordingsFilePositionHolder {
	long getFilePointer();
	void setFilePointer(long pos);
}

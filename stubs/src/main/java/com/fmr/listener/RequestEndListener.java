package com.fmr.listener;

/**
 * Stands in for the FMR API's RequestEndListener.
 */
public interface RequestEndListener {

	void requestEnded(int reqNum, long nanoTime);
}

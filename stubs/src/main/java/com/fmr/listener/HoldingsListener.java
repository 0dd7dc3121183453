package com.fmr.listener;

import com.fmr.dataObject.BnoDataMessage;

/**
 * Stands in for the FMR API's HoldingsListener.
 */
public interface HoldingsListener {

	void bnoDataReceived(BnoDataMessage.BnoData bnoData, long nanoTime);
}

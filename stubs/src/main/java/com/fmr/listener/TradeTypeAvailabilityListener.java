package com.fmr.listener;

import com.fmr.dataObject.TradeAvailability;

/**
 * Stands in for the FMR API's TradeTypeAvailabilityListener.
 */
public interface TradeTypeAvailabilityListener {

	void tradeAvailabilityReceived(TradeAvailability tradeAvailability, long nanoTime);
}

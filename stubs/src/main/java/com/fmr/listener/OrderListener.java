package com.fmr.listener;

import com.fmr.dataObject.OrderWrapper;

/**
 * Stands in for the FMR API's OrderListener.
 */
public interface OrderListener {

	void orderReceived(OrderWrapper order, long nanoTime);
}

package com.fmr.listener;

import com.fmr.dataObject.OrderWrapper;

/**
 * Stands in for the FMR API's OrderHistoryListener.
 */
public interface OrderHistoryListener {

	void orderHistoryReceived(OrderWrapper order, long nanoTime);
}

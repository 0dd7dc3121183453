/*
 * Callback that receives a new market time in milliseconds.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.time;

public interface MarketTimeChangeListener {
	void marketTimeChanged(long timestamp);
}

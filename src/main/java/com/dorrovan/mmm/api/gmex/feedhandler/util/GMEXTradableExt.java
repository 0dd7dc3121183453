package com.dorrovan.mmm.api.gmex.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;

/**
 * Per-tradable GMEX data: the base asset factor last published by the feed (entry type '3').
 */
public class GMEXTradableExt implements TradableExt {
	/**
	 * Volatile so that a value written by the feed thread is seen by readers on other threads.
	 */
	private volatile double factor;

	public void setFactor(double factor) {
		this.factor = factor;
	}
}

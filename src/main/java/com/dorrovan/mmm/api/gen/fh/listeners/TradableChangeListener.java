/*
 * Generic FeedHandlerListener told when a tradable of type T changes, with the BidAskChange and
 * the last update timestamp in the server's time zone.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.utils.BarakTimestamp;

public interface TradableChangeListener<T extends Tradable> extends FeedHandlerListener {
	/**
	 * the instance that changed
	 */
	public void tradableChanged(
			final T tradable,
			final BidAskChange bidAskChange, 
			final BarakTimestamp lastUpdateTSinServerTZ);
}

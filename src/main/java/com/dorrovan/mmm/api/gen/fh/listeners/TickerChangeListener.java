package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

/**
 * Notified with the ticker that changed; 'when' may be null.
 */
public interface TickerChangeListener extends FeedHandlerListener {
	
	/**
	 * the instance of ticker that changed
	 * and when  (if 'when' is null - that is unknown 'when')
	 */
	public void tickerChanged(final Ticker ticker, final BarakTimestamp when);
}

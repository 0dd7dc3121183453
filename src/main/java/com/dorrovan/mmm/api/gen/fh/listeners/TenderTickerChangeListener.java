package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dorrovan.mmm.model.TenderTicker;

/**
 * Notified with the tender ticker instance that changed.
 */
public interface TenderTickerChangeListener extends FeedHandlerListener {
	/**
	 * the instance of tender that changed
	 */
	public void tenderTickerChanged(final TenderTicker tenderTicker);
}

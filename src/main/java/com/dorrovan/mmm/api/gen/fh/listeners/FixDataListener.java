/*
 * A FeedHandlerListener with one no-argument callback, stockBasePricesChanged.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

public interface FixDataListener extends FeedHandlerListener {
	void stockBasePricesChanged();
}

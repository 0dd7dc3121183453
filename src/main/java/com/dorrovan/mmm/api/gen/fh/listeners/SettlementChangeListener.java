/*
 * Generic FeedHandlerListener notified with a tradable of type T when its settlement changes.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.model.entity.Tradable;

public interface SettlementChangeListener<T extends Tradable> extends FeedHandlerListener {
	void settlementChanged(final T tradable);
}

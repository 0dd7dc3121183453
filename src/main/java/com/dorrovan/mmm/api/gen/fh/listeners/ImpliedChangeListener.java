/*
 * Generic callback for an implied change on a tradable of type T, carrying the BidAskChange and
 * the last update time in the server's time zone.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.utils.BarakTimestamp;

public interface ImpliedChangeListener<T extends Tradable> extends FeedHandlerListener {
	
	void impliedChanged(final T tradable, final BidAskChange bidAskChange, final BarakTimestamp lastUpdateTSinServerTZ);
}

/*
 * Declares a fair-value source that hears tradable and ticker changes, returns a fair value per
 * tradable, and is connected to a future market and multi-leg market.
 */
package com.dorrovan.mmm.modules.utils.futures;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;

public interface FutureFairValueCalculatorIfc extends TradableChangeListener<Tradable>, TickerChangeListener {
	Float getFV(Tradable f);
	void connected(FutureMarket fm, MultiLegMarket mlfm, boolean initUnderlyings);
}

package com.dorrovan.mmm.modules.utils.identifiers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.model.markets.MarketsManager;

/**
 * In charge of giving a value that represents action between group of tradables
 */
public interface TradableEventIdentifierIfc extends TradableChangeListener<Tradable>, TickerChangeListener{
	/**
	 * Called once markets are available, before any events are expected to be meaningful.
	 */
	void connected(MarketsManager marketsManager);

	void addAction(TradableEventIdentifierActionIfc tadAc);

	String getName();
}

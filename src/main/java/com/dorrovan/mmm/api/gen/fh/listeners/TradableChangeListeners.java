/*
 * Broadcasts tradableChanged, with all three arguments unchanged, to each TradableChangeListener
 * in the inherited list. Raw types mean any Tradable is accepted and passed on without a
 * compile-time check against each listener's T.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.Listeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class TradableChangeListeners extends Listeners<TradableChangeListener> implements TradableChangeListener {

	@Override
	public void tradableChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp lastUpdateTSinServerTZ)
	{
		for (Node<TradableChangeListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.tradableChanged(tradable, bidAskChange, lastUpdateTSinServerTZ);
		}
	}
}

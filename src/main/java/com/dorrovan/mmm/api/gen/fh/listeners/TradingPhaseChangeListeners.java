/*
 * Broadcasts both tradingPhaseChanged overloads to every TradingPhaseChangeListener in the
 * inherited list: one overload for a whole market's phase change and one for a single tradable.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;

public class TradingPhaseChangeListeners extends Listeners<TradingPhaseChangeListener>
		implements TradingPhaseChangeListener {
	
	@Override
	public void tradingPhaseChanged(final TradableRegistry market, final TradingPhase newTradingPhase,
			final TradableType marketType)
	{
		// Market-wide change: the registry, the new phase and the market type go to each listener
		// as given.
		for (Node<TradingPhaseChangeListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.tradingPhaseChanged(market, newTradingPhase, marketType);
		}
	}
	
	@Override
	public void tradingPhaseChanged(final Tradable tradable)
	{
		// Single-tradable change, using the same walk from the first node to the header, so an
		// empty list does nothing.
		for (Node<TradingPhaseChangeListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.tradingPhaseChanged(tradable);
		}
	}
}

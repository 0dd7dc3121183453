/*
 * Broadcasts ticker changes to every TickerChangeListener in the inherited list.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class TickerChangeListeners extends Listeners<TickerChangeListener> implements TickerChangeListener
{
	/**
	 * Convenience overload outside the interface; it passes null for when, which the interface
	 * documents as an unknown time.
	 */
	public void tickerChanged(final Ticker ticker)
	{
		tickerChanged(ticker, null);
	}
	
	@Override
	public void tickerChanged(final Ticker ticker, final BarakTimestamp when)
	{
		for (Node<TickerChangeListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.tickerChanged(ticker, when);
		}
	}
}

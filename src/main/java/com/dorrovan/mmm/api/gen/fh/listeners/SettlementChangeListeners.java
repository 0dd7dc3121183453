/*
 * Broadcasts settlementChanged to every SettlementChangeListener in list order. Raw types let any
 * Tradable through without a check against each listener's T.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;

public class SettlementChangeListeners extends Listeners<SettlementChangeListener> implements SettlementChangeListener
{
	@Override
	public void settlementChanged(final Tradable tradable)
	{
		for (Node<SettlementChangeListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.settlementChanged(tradable);
		}
	}
}

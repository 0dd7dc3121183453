/*
 * Relays indicatorChanged to each IndicatorChangeListener in the inherited list, stopping when the
 * walk reaches the header node; with no listeners the call does nothing.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;

public class IndicatorChangeListeners extends Listeners<IndicatorChangeListener> implements IndicatorChangeListener
{
	@Override
	public void indicatorChanged(final Tradable tradable)
	{
		for (Node<IndicatorChangeListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.indicatorChanged(tradable);
		}
	}
}

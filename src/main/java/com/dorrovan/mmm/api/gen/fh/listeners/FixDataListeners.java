/*
 * Broadcasts stockBasePricesChanged to every registered FixDataListener, walking the inherited
 * node list until it returns to the header.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;

public class FixDataListeners extends Listeners<FixDataListener> implements FixDataListener
{
	@Override
	public void stockBasePricesChanged()
	{
		for (Node<FixDataListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.stockBasePricesChanged();
		}
	}
}

/*
 * Broadcasts tenderTickerChanged to every registered TenderTickerChangeListener, walking the
 * inherited node list from the first node until it reaches the header again.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;
import com.dorrovan.mmm.model.TenderTicker;

public class TenderTickerChangeListeners  extends Listeners<TenderTickerChangeListener> implements TenderTickerChangeListener
{
	@Override
	public void tenderTickerChanged(final TenderTicker tenderTicker)
	{
		for (Node<TenderTickerChangeListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.tenderTickerChanged(tenderTicker);
		}
	}
}

/*
 * Forwards impliedChanged with its three arguments to every registered ImpliedChangeListener. Raw
 * types are used, so any Tradable is accepted here and passed on without a compile-time check
 * against each listener's T.
 */
package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.Listeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class ImpliedChangeListeners  extends Listeners<ImpliedChangeListener> implements ImpliedChangeListener {
	
	@Override
	public void impliedChanged(final Tradable tradable, final BidAskChange bidAskChange,
			final BarakTimestamp lastUpdateTSinServerTZ)
	{
		for (Node<ImpliedChangeListener> node = this.listeners.next(); node.isNotHeader(); node = node.next())
		{
			node.value.impliedChanged(tradable, bidAskChange, lastUpdateTSinServerTZ);
		}
	}
}

/*
 * Relays each deal to every registered listener, from the first node until the walk returns to the
 * header. Because the class is itself a DealHappenedListener, the whole list can be registered
 * elsewhere as one listener.
 */
package com.dorrovan.mmm.api.gen.oms.listeners;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;
import com.dorrovan.mmm.orders.Deal;

public class DealHappenedListeners extends Listeners<DealHappenedListener> implements DealHappenedListener {
	@Override
	public void dealHappened(Deal deal) {
		for (Node<DealHappenedListener> node = listeners.next(); node.isNotHeader(); node = node.next()){
			node.value.dealHappened(deal);
		}	
	}
}

/*
 * Relays each position change to every registered listener in list order until the walk returns to
 * the header; an exception from one listener stops delivery to the listeners after it.
 */
package com.dorrovan.mmm.api.gen.oms.listeners;

import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;

public class PositionChangeListeners extends Listeners<PositionChangeListener> implements PositionChangeListener {
	@Override
	public void positionChanged(Position position) {
		for (Node<PositionChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()){
			node.value.positionChanged(position);
		}	
	}
}

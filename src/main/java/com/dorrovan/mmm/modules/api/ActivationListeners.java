/*
 * Forwards each activationChanged call to every registered listener in list order, so it can stand
 * wherever a single ActivationListener is expected.
 */
package com.dorrovan.mmm.modules.api;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;

public class ActivationListeners extends Listeners<ActivationListener> implements ActivationListener {

	@Override
	public void activationChanged(boolean activate) {
		// Walks from the header's successor until the header comes round again; an empty list
		// calls nothing.
		Node<ActivationListener> node = listeners.next();
		while(node.isNotHeader()){
			node.value.activationChanged(activate);
			node = node.next();
		}
	}
}

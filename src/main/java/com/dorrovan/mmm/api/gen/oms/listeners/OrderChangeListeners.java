/*
 * Relays each order callback to every registered listener, walking the list from its first node
 * until it returns to the header, so listeners added with registerLast are called in registration
 * order. Since the class implements OrderChangeListener, the whole list can be registered as one
 * listener. An exception thrown by one listener stops delivery to the listeners after it in that
 * pass, because nothing catches it.
 */
package com.dorrovan.mmm.api.gen.oms.listeners;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;
import com.dorrovan.mmm.orders.Order;

public class OrderChangeListeners extends Listeners<OrderChangeListener> implements OrderChangeListener {
	@Override
	public void orderApproved(Order order) {
		for (Node<OrderChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()){
			node.value.orderApproved(order);
		}	
	}

	@Override
	public void orderModified(Order order) {
		for (Node<OrderChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()){
			node.value.orderModified(order);
		}	
	}

	@Override
	public void orderDeleted(Order order) {
		for (Node<OrderChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()){
			node.value.orderDeleted(order);
		}	
	}

	@Override
	public void orderCancledFailure(Order order) {
		for (Node<OrderChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()){
			node.value.orderCancledFailure(order);
		}			
	}
}

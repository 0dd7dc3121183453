/*
 * Gives empty bodies for all four order callbacks, so a subclass overrides only the events it
 * needs and still registers as an OrderChangeListener.
 */
package com.dorrovan.mmm.api.gen.oms.listeners;

import com.dorrovan.mmm.orders.Order;

public class OrderChangeListenerAdapter implements OrderChangeListener {
	@Override
	public void orderApproved(Order order) {
		
	}
	@Override
	public void orderModified(Order order) {
		
	}
	
	@Override
	public void orderCancledFailure(Order order) {
		
	}
	
	@Override
	public void orderDeleted(Order order) {
		
	}
}

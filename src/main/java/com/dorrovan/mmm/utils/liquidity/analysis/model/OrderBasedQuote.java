/*
 * Quote backed by an Order: isOrder is true, and amount and price are read from the order on each
 * call, never stored here.
 */
package com.dorrovan.mmm.utils.liquidity.analysis.model;

import com.dorrovan.mmm.orders.Order;

public class OrderBasedQuote extends LiquidityQuote {
	public final Order order;
	
	public OrderBasedQuote(Order order) {
		this.order = order; 
	}
	
	public boolean isOrder() {
		return true;
	}

	public int getAmount() {
		return order.simExt.amount;
	}
	public float getPrice() {
		return order.getPrice();
	}
}

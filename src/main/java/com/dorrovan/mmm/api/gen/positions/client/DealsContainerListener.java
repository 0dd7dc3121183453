/*
 * Callbacks DealsContainer fires after a deal is added or when all deals are cleared.
 */
package com.dorrovan.mmm.api.gen.positions.client;

import com.dorrovan.mmm.orders.Deal;

public interface DealsContainerListener {

	void dealAdded(Deal deal);

	void clearAllDeals();
	
}

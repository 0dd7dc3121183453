/*
 * Approves every order, two-sided quote, mass quote and deal by returning true from each check,
 * and ignores deal, approval, modification, deletion and cancel-failure notifications through
 * empty overrides of GuardManagerImpl.
 */
package com.dorrovan.mmm.utils.guards;

import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

public class ProxyGuardManager extends GuardManagerImpl {

	@Override
	public boolean checkOrder(Order order_) {
		return true;
	}

	@Override
	public boolean checkTwoSidedQuote(TwoSidedQuote twoSided_) {
		return true;
	}

	@Override
	public boolean checkMassQuote(MassQuote massQuote_) {
		return true;
	}

	@Override
	public boolean checkDeal(Deal deal_) {
		return true;
	}

	@Override
	public void dealHappened(Deal deal_) {
	}

	@Override
	public void orderApproved(Order order_) {
	}

	@Override
	public void orderModified(Order order_) {
	}

	@Override
	public void orderDeleted(Order order_) {
	}
	
	@Override
	public void orderCancledFailure(Order order_) {
	}

}

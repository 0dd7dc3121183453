package com.dorrovan.mmm.utils.guards;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

/**
 * OrderGuard interface - used to specify that a guard will
 * check the order.
 */
public interface OrderGuard {

	//Start a new transaction for quoteGuard.
	void start();
	
	//Revert the transaction for quoteGuard.
	public void revert();

	/**
	 * Check deal
	 * @param deal Deal to check
	 * @return	true - If the deal has passed the guard check, false otherwise.
	 */
	boolean checkDeal(final Deal deal);
	
	/**
	 * Check order
	 * @param order Order to check
	 * @return	true - If the order has passed the guard check, false otherwise.
	 */
	boolean checkOrder(final Order order);

	/**
	 * Checks a quote; the manager ignores the return value and expects a rejection to be thrown as
	 * GuardException.
	 */
	boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote);

	/**
	 * Check if a certain tradable type is qualified to this guard.
	 * @param tradableType the tradableType to check
	 * @return true - Qualified, false otherwise
	 */
	boolean isQualified(TradableType tradableType);

	/**
	 * A connection has been made to the Gw.
	 * @param tradingConnection the "one and only" GW connection
	 */
	void connected(TheOnlyTradingConnection tradingConnection);
}

/*
 * Turns generic order actions into Scorpion API client calls, passing each order's own account
 * number and its tradable's price step, cast to float. The OMS account set through setOMSAccount
 * is used only by getAccount.
 */
package com.dorrovan.mmm.api.scorpion.oms.oe;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.scorpion.apiclient.ScorpionAPIClient;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;

public class ScorpionOrdersExecutor extends AbstractRealOrdersExecutor{
	
	private final ScorpionAPIClient scorpionAPIClient;
	private OMSAccount omsAccount;

	public ScorpionOrdersExecutor(ScorpionAPIClient scorpionAPIClient) {
		this.scorpionAPIClient = scorpionAPIClient;
		
	}
	
	@Override
	public Account getAccount() {
		// Requires setOMSAccount to have been called first; until then omsAccount is null.
		return omsAccount.getAccount();
	}

	@Override
	public void setOMSAccount(OMSAccount omsAccount) {
		this.omsAccount = omsAccount;		
	}

	@Override
	public boolean newOrder(Order order) {
		// Routes by the account on the order itself, not by the executor's OMS account.
		String accountToUse = order.getAccount().getAccountNumber();
		return scorpionAPIClient.newOrder(
				order,
				accountToUse, 
				order.getTradableId(), 
				order.getBuySell(), 
				order.getAmount(),
				order.getPrice(), 
				order.getUserReference(),				
				order.getOrderType(),
				(float)order.getTradable().getStep(order.getPrice()),
				order.getExecutionType().isPreMkt());
	}

	@Override
	public boolean deleteOrder(Order order) {
		String accountToUse = order.getAccount().getAccountNumber();
		// Cancels by exchange order id, with the step taken at the order's current price.
		return scorpionAPIClient.deleteOrder(order, order.getId(),accountToUse,(float)order.getTradable().getStep(order.getPrice()));
	}

	@Override
	public boolean isDeleteAllOpenOrdersSupported(TradableType tt) {
		return true;
	}

	@Override
	public boolean deleteAllOpenOrders(OMSAccount oa, TradableType tt) {
		String accountToUse = (oa==null ? "" : oa.getAccount().getAccountNumber());
		// The tradable type is ignored, and every open order for the account is deleted in a
		// single call.
		return scorpionAPIClient.deleteAllOrders(accountToUse);
	}
	
	@Override
	public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tt) {
		return false;
	}

	@Override
	public boolean updateOrder(Order origOrder, Order requestedOrder) {
		// Only amount and price can change, and the step comes from the original order's price
		// rather than the requested one.
		return scorpionAPIClient.updateOrder(
				requestedOrder,
				origOrder.getId(), 
				requestedOrder.getOriginalAmount(), 
				requestedOrder.getPrice(),
				(float)origOrder.getTradable().getStep(origOrder.getPrice()));
	}
	
}

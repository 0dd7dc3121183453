/*
 * Turns FIX 4.2 execution reports into Order objects by overriding parts of the inherited parser.
 * Extra order statuses count as canceled, while-connected orders are limit orders, single legs of
 * a spread take their last fill price, and instrument symbols are built from maturity, put/call
 * and strike fields. parseOrder drives the work: it resolves the tradable and account through the
 * OMS, derives filled and remaining quantities, and computes a running average fill price from the
 * order registry. For cancels it takes the quantities from the order the registry already holds.
 */
package com.dorrovan.mmm.api.lse.oms;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42ExecutionReportParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;

import quickfix.FieldNotFound;
import quickfix.fix42.ExecutionReport;

public class LSEExecutionReportParser extends Fix42ExecutionReportParser {

	public LSEExecutionReportParser(JpOms oms) {
		super(oms);
	}
	
	@Override
	protected ExecutionType getExecutionType(ExecutionReport executionReport) throws FieldNotFound{
		// A while-connected time in force is reported as a limit execution; every other value is
		// decided by the parent parser.
		if (QuickFixConstants.WHILE_CONNECTED_TIME_IN_FORCE.equals(executionReport.getTimeInForce())){
			return ExecutionType.LMT;
		}
		return super.getExecutionType(executionReport);
	}

	@Override
	protected Order parseOrder(ExecutionReport executionReport) throws FieldNotFound {
		String orderId = getOrderId(executionReport);
		int origAmount = (int)Math.round(executionReport.getOrderQty().getValue());
		
		String symbol = getInstrumentSymbol(executionReport);
		Tradable tradable = oms.retrieveTradable(symbol);
		// An unknown symbol drops the report, but it is queued for a later retry only while the
		// OMS has no tradables registered at all, for example before any have loaded.
		if (tradable == null){
			if (!oms.isAnyTradableRegistered()){
				tryToParseLater(executionReport);
			}				
			return null;
		}
		
		String accountNum = getAccountNum(executionReport);
		OMSAccount account = oms.getAccount( accountNum );
		if(account == null) return null;
		
		int fillAmount = (int) Math.round ( executionReport.getLastShares().getValue() );
		// multi-leg reporting type '2' marks a single leg of a spread
		boolean isSingleLegOfSpread = executionReport.isSetMultiLegReportingType()
										&& (executionReport.getMultiLegReportingType().getValue() == '2');
		
		int remainingQty = (int)Math.round(executionReport.getLeavesQty().getValue());
		// Cumulative filled quantity: an order of 10 with 6 leaves gives 4 filled.
		int origFillAmount = origAmount - remainingQty;
		OrderStatus orderStatus = getOrderStatus(executionReport);

		String userRef = getUserRef(executionReport, orderStatus);		
		// The average price is computed here from the report's own quantities, before the cancel
		// branch below replaces them.
		float origAvgPrice = calcAvgPrice(executionReport, account, orderId, userRef, fillAmount, origFillAmount, isSingleLegOfSpread);		
		BuySell sign = executionReport.getSide().getValue() == '1' ? BuySell.buy : BuySell.sell;
		
		// On a cancel, the registry is searched by ClOrdID as a user reference, then among sent
		// orders by that reference, then among delete-pending orders by order id; the first hit
		// supplies the remaining and filled amounts.
		if (OrderStatus.Canceled.equals(orderStatus)){
			// take the amounts from the order already known to the registry
			Order sentOrder = account.getOrderRegistry().getOrderByURef(executionReport.getClOrdID().getValue());
			if (sentOrder == null){
				sentOrder = account.getOrderRegistry().getSentOrderByUserRef(executionReport.getClOrdID().getValue());
			}
			if (sentOrder == null){
				sentOrder = account.getOrderRegistry().getDeletePendingOrderByOrderId(orderId);
			}
			if (sentOrder != null){
				remainingQty = sentOrder.getAmount();
				origFillAmount = sentOrder.getFillAmount();
			}
		}

		// Without a Price field the parent's default price is used instead of the tradable-based
		// price.
		float price = (executionReport.isSetPrice())?getPrice(executionReport, tradable):getDefaultPrice(executionReport);
		ExecutionType executionType = getExecutionType(executionReport);
		OrderType orderType = OrderType.LMT;
		
		Order order = new Order(orderId, tradable, System.currentTimeMillis(), remainingQty, price, orderStatus, sign, account.getAccount(), executionType, userRef, orderType, origAmount, origFillAmount, origAvgPrice);
		// The account is attached to the order so that later handling can reach the same account
		// object.
		order.orderExt = account;
		if (isSingleLegOfSpread){
			order.setSingleLegOfSpread(true);
			order.setSingleLegLastShares(fillAmount);
		}
		return order;
	}

	@Override
	protected OrderStatus getOrderStatus(ExecutionReport executionReport) throws FieldNotFound {
		// The parent's mapping wins; only when it gives null are the codes 'G', 'I', 'M' and 'S'
		// treated as canceled, and any other code stays null.
		OrderStatus status = super.getOrderStatus(executionReport);
		if (status != null) return status;
		
		switch (executionReport.getOrdStatus().getValue()) {
			case 'G':
			case 'I':
			case 'M':
			case 'S':
				return OrderStatus.Canceled;
				
		}

		return null;
	}

	@Override
	protected float getPrice(ExecutionReport executionReport, Tradable tradable) throws FieldNotFound{
		// For a single leg of a spread (reporting type '2') the leg's LastPx replaces the price
		// from the parent.
		float price = super.getPrice(executionReport, tradable);
		if (executionReport.isSetMultiLegReportingType()
			&& (executionReport.getMultiLegReportingType().getValue() == '2')){
			price = (float)executionReport.getLastPx().getValue();
		}
		return price;
	}
	
	@Override
	protected String getInstrumentSymbol(ExecutionReport executionReport) throws FieldNotFound {
		String rootSymbol = executionReport.getSymbol().getValue();
		String securityType = executionReport.getSecurityType().getValue();
			
		// Strategy instruments, and security types other than option or future, are identified by
		// the bare root symbol.
		if (!executionReport.getSecurityType().equals(QuickFixConstants.STRATEGY_SECURITY_TYPE)){
			String yearMonth = executionReport.getMaturityMonthYear().getValue();
			if (executionReport.getSecurityType().equals(QuickFixConstants.OPTION_SECURITY_TYPE)){
				String day = executionReport.getMaturityDay().getValue();
				// A put/call value of 0 gives "P" and any other value gives "C"; the strike is
				// appended through Double's string form, such as 105.0.
				String putOrCall = (executionReport.getPutOrCall().getValue() == 0)? "P":"C";
				Double strike = executionReport.getStrikePrice().getValue();
				// Option key is root + type + year-month + day + P/C + strike; a future key drops
				// day, side and strike.
				return rootSymbol + securityType + yearMonth + day + putOrCall + strike;
			}
			if (executionReport.getSecurityType().equals(QuickFixConstants.FUTURE_SECURITY_TYPE)){
				return rootSymbol + securityType + yearMonth;
			}
		}
		
		return rootSymbol;
	}
	
	/**
	 * Returns the volume-weighted average over all fills. A zero cumulative fill returns 0, which
	 * also avoids dividing by zero.
	 */
	protected float calcAvgPrice(ExecutionReport executionReport, OMSAccount account, String orderId, String userRef, float fillAmount, int origFillAmount, boolean islegOfSpread) throws FieldNotFound {
		if (origFillAmount == 0){
			return 0;
		}
		float origFillPrice = 0;
		// Quantity filled before this report: cumulative fill minus this report's LastShares.
		float origOrigFillAmount = origFillAmount - fillAmount;
		float lastPx = (executionReport.isSetLastPx()) ? (float)executionReport.getLastPx().getValue() : 0;
		
		// cannot calculate average for multi-leg order. just return last price for now.
		if (islegOfSpread){
			return lastPx;
		}
		
		// The previous average comes from the live order, then from a pending-cancel order, then
		// from the order being replaced by a sent order with this user reference; if none is found
		// it counts as 0.
		Order existingOrder = account.getOrderRegistry().getOrderByID(orderId);
		if (existingOrder != null){
			origFillPrice = existingOrder.getAverageFillPrice();
		}else{
			existingOrder = account.getOrderRegistry().getPendingCancelOrderByID(orderId);
			if (existingOrder != null){
				origFillPrice = existingOrder.getAverageFillPrice();
			}else{
				existingOrder = account.getOrderRegistry().getSentOrderByUserRef(userRef);
				if (existingOrder != null && existingOrder.orderToReplace != null){
					origFillPrice = existingOrder.orderToReplace.getAverageFillPrice();
				}
			}
		}
		
		// last shares price * last shares amount + previous shares price * previous shares amount
		return (origFillPrice * origOrigFillAmount + lastPx * fillAmount ) / origFillAmount;
	}
}

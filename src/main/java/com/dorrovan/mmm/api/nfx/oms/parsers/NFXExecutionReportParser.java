/*
 * Turns FIX 5.0 execution reports from this venue into Order objects for the OMS. Rejections are
 * routed to the account's sent-order registry through orderRejected, and the method returns null
 * for them. Otherwise the tradable is looked up by SecurityID and the account by the Account tag,
 * and the method returns null if either is unknown. The open amount and average price are derived
 * from OrderQty and CumQty. When the report marks a single-leg spread fill, each leg whose future
 * matches a spread month is also approved on the OMS as its own leg order, and then the spread
 * order is returned.
 */
package com.dorrovan.mmm.api.nfx.oms.parsers;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix50ExecutionReportParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;

import quickfix.CharField;
import quickfix.DoubleField;
import quickfix.Field;
import quickfix.FieldNotFound;
import quickfix.field.AllocID;
import quickfix.fix50.ExecutionReport;

public class NFXExecutionReportParser extends Fix50ExecutionReportParser {
	
	/**
	 * A single reused AllocID instance both tests whether the tag is present and receives its
	 * value in getField.
	 */
	private static final AllocID allocIdField = new AllocID();

	public NFXExecutionReportParser(JpOms oms) {
		super(oms);
	}

	@Override
	protected Order parseOrder(ExecutionReport executionReport) throws FieldNotFound {
		// Status is null when getOrderStatus does not map the code; a null status skips the
		// rejection branch.
		OrderStatus status = getOrderStatus(executionReport.getOrdStatus().getValue());
		if(status != null && status.isRejected()){
			OMSAccount omsAccount = null;
			// Without AllocID, the first account from getAccounts() is taken, and next() throws
			// NoSuchElementException if there are none. With AllocID, the account is looked up by
			// that name.
			if(!executionReport.isSetField((Field) allocIdField)) {
				omsAccount = oms.getAccounts().iterator().next();
			}
			else{
				String accountName = executionReport.getField(allocIdField).getValue();
				omsAccount = oms.getAccount(accountName);
			}
			if(omsAccount == null)
				return null;
			// Without ClOrdID, the registry is queried with an empty user ref. If no sent order
			// matches, the rejection is dropped.
			String userRef = executionReport.isSetClOrdID() ? executionReport.getClOrdID().getValue() : "";
			Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
			if(sentOrder != null) {
				String rejectionMsg = executionReport.isSetText() ? executionReport.getText().getValue() : "No rejection reason";
				this.oms.orderRejected(sentOrder, omsAccount, rejectionMsg);
			}
			// Rejections always return null; the OMS learns of them only through orderRejected
			// above.
			return null;
		}
		String securityId = executionReport.getSecurityID().getValue();
		Tradable tradable = oms.retrieveTradable(securityId);
		// If the security is unknown and no tradables are registered yet, the report is queued
		// with tryToParseLater; otherwise it is dropped.
		if(tradable == null){
			if(!this.oms.isAnyTradableRegistered())
				tryToParseLater(executionReport);
			return null;
		}
		// FIX quantities are doubles and are rounded to int, so 4.6 becomes 5.
		int orderQuantity = (int)Math.round(executionReport.getOrderQty().getValue());

		String account = executionReport.getAccount().getValue();

		OMSAccount omsAccount = oms.getAccount(account);
		if(omsAccount == null) {
			return null;
		}
		int cumulativeExecutedAmount = (int)Math.round(executionReport.getCumQty().getValue());
		// Side '1' maps to buy; every other side code maps to sell.
		BuySell buySell = executionReport.getSide().getValue() == '1' ? BuySell.buy : BuySell.sell;
		String userRef = getUserRef(executionReport, status);
		float price = 0;
		// Without Price, the order price stays 0; otherwise the reported price is passed through
		// tradable.getClosestPrice.
		if(executionReport.isSetPrice())
			price = tradable.getClosestPrice((float)executionReport.getPrice().getValue());

		ExecutionType executionType = ExecutionType.LMT;
		OrderType orderType = getOrderType(executionReport);
		// Amount is the quantity still open: OrderQty 10 with CumQty 4 gives 6.
		int amount = orderQuantity - cumulativeExecutedAmount;
		
		String orderId = executionReport.getOrderID().getValue();
		// Field 442 is read as a char, and only '3' marks a single-leg spread fill, which triggers
		// the leg orders below.
		boolean isSingleLegSpread = executionReport.isSetField(442) && executionReport.getField(new CharField(442)).getValue() == '3';
		float lastQty = executionReport.isSetLastQty() ? (float)executionReport.getLastQty().getValue() : 0 ;
		// The average price is computed only once something has filled; with CumQty 0 it is 0.
		float avgPrice = cumulativeExecutedAmount > 0 ? calcAvgPrice(executionReport, omsAccount, orderId, lastQty, cumulativeExecutedAmount, isSingleLegSpread) : 0;
		Order order = new Order(orderId, tradable, System.currentTimeMillis(), amount, price, status,
				buySell, omsAccount.getAccount(), executionType, userRef, orderType, orderQuantity, cumulativeExecutedAmount,
				avgPrice);
		// The order carries its OMS account in orderExt.
		order.orderExt = omsAccount;

		/** if the execution report is the answer for split spread order...*/
		if(isSingleLegSpread) {
			int noLegs = executionReport.getNoLegs().getValue();
			ExecutionReport.NoLegs legGroup = new ExecutionReport.NoLegs();
			// QuickFIX/J repeating groups are 1-based, so i runs from 1 to NoLegs inclusive, and
			// the one legGroup object is refilled on each pass.
			for(int i=1;i<=noLegs;i++) {
				executionReport.getGroup(i, legGroup);
				String legSecurityId = legGroup.getLegSecurityID().getValue();
	
				Tradable legTradable = oms.retrieveTradable(legSecurityId);
				if(legTradable != null) {
					// Field 1418 is read as a double for the leg's filled quantity and rounded to
					// int.
					int legLastQty = (int)Math.round(legGroup.getField(new DoubleField(1418)).getValue());
					float legPrice = (float)legGroup.getLegLastPx().getValue();
					BuySell legAction = null;
					//TODO use legBuySell from message
					if(tradable.isMultiLeg() && legTradable.isFuture()) {
						MultiLeg multiLeg = (MultiLeg)tradable;
						Future future = (Future)legTradable;
						for(int j=0;j<multiLeg.getNumberOfLegs();j++) {
							if(multiLeg.getMonthSettings(j).getMonth().equals(future.getMonthSettings().getMonth())
									&& multiLeg.getMonthSettings(j).getYear().equals(future.getMonthSettings().getYear())) {
								legAction = multiLeg.getAction(j).isBuy() ? buySell : buySell.getOpposite();
								break;
							}
						}
					}
					// A leg is skipped without logging when no spread month matches, when the
					// tradable is not a MultiLeg, or when the leg is not a Future.
					if(null != legAction){
						// Leg orders reuse the spread's order ID, amounts and user ref, and use
						// the leg price as both price and average price.
						Order legOrder = new Order(orderId, legTradable, System.currentTimeMillis(), amount, legPrice, status,
								legAction, omsAccount.getAccount(), executionType, userRef, orderType, orderQuantity, cumulativeExecutedAmount,
								legPrice);
						legOrder.setSingleLegOfSpread(true);
						legOrder.setSingleLegLastShares(legLastQty);
						// Each leg is approved on the OMS here, while the spread order itself goes
						// back to the caller.
						oms.orderApproved(legOrder, omsAccount);
					}
				}
				else
					log.error("Could not find leg tradable for multiLeg deal " + tradable.getName() 
							+ " with execution report " + executionReport);
			}
		}
		
		return order;
	}

	@Override
	protected OrderType getOrderType(ExecutionReport executionReport)
			throws FieldNotFound {
		// Only OrdType '1' yields MARKET; a missing tag or any other code falls back to LMT.
		OrderType orderType = OrderType.LMT;
		if(executionReport.isSetOrdType()){
			char type = executionReport.getOrdType().getValue();
			if(type == '1') orderType = OrderType.MARKET;
		}
		
		return orderType;
	}

}

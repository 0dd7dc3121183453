/*
 * Converts FIX 5.0 execution reports and session-level Reject messages into platform Order objects
 * and OMS callbacks. parseOrder sends rejected statuses straight to oms.orderRejected. It drops
 * trade corrections, trade cancels and reports with an unexpected security ID source, and passes
 * reports to tryToParseLater when no tradable is registered at all. Otherwise it builds an Order
 * from the quantities, side, price and time in force, and for spread fills it also approves one
 * order per matched future leg. A session Reject is traced back by sequence number to the stored
 * sent message to recover its ClOrdID.
 */
package com.dorrovan.mmm.api.liffe.oms;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix50ExecutionReportParser;
import com.dorrovan.mmm.api.fix.versions.FixProtocolLiffe;
import com.dorrovan.mmm.api.fix.versions.FixProtocolNLX;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.ClOrdID;
import quickfix.fix50.ExecutionReport;
import quickfix.fixt11.Reject;

public class LiffeExecutionReportParser extends Fix50ExecutionReportParser {

	public LiffeExecutionReportParser(JpOms oms) {
		super(oms);
	}

	@Override
	protected Order parseOrder(ExecutionReport executionReport) throws FieldNotFound {
		// check if this is a rejected order
		OrderStatus status = getOrderStatus(executionReport.getOrdStatus().getValue());
		// A rejected report never produces an Order. The sent order is looked up by ClOrdID in the
		// account named by the Account tag, or in the first account when the tag is absent, and is
		// rejected with a message built from tag 5555 and Text. For example, 5555=12 with Text
		// "Price out of range" gives "Return code: 12 Price out of range".
		if (status != null && status.isRejected()) {
			OMSAccount omsAccount = (executionReport.isSetAccount()) ? oms.getAccount(executionReport.getAccount()
					.getValue()) : oms.getAccounts().iterator().next();
			if (omsAccount == null) return null;
			// Without ClOrdID the empty string is used as the lookup key.
			String userRef = executionReport.isSetClOrdID() ? executionReport.getClOrdID().getValue() : "";
			Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
			if (sentOrder != null) {
				String rejectionMsg = "";
				if (executionReport.isSetField(5555)) rejectionMsg += "Return code: "
						+ executionReport.getInt(5555) + " ";
				if (executionReport.isSetText()) rejectionMsg += executionReport.getText().getValue();
				oms.orderRejected(sentOrder, omsAccount, rejectionMsg);
			}
			return null;
		}
		char execType = executionReport.getExecType().getValue();
		// These reports are shown to the user and logged, so no correction reaches the order
		// registry.
		if (execType == 'G' || execType == 'H') {
			// ignore trade corrects and trade cancels
			PlatformUIUtils.reportInfoMsg("Liffe - received trade correct or trade cancel, ignoring");
			log.info(executionReport);
			return null;
		}
		// try to find security by securityIdSource (should return securityId)
		String source = executionReport.getSecurityIDSource().getValue();
		// Reports whose SecurityIDSource differs from the Liffe security ID source are dropped
		// without any log entry.
		if (FixProtocolLiffe.securityId.getValue().equals(source) == false) {
			return null;
		}
		String symbol = executionReport.getSecurityID().getValue();
		Tradable tradable = oms.retrieveTradable(symbol);
		// When the symbol is unknown but other tradables are registered, the report is dropped
		// rather than retried.
		if (tradable == null) {
			// retry later if no tradables are registered yet
			if (!oms.isAnyTradableRegistered())
				tryToParseLater(executionReport);
			return null;
		}
		// CumQty and LeavesQty arrive as doubles and are rounded to whole contracts.
		int cumulativeExecutedAmount = (int) Math.round(executionReport.getCumQty().getValue());
		int leavesAmount = (int) Math.round(executionReport.getLeavesQty().getValue());
		// On a cancel, LeavesQty is 0 under FIX, so the remaining amount is rebuilt from OrderQty.
		// For example, OrderQty 10 and CumQty 3 give leaves 7 and orderQuantity 10; otherwise
		// orderQuantity would be only 3.
		if (status != null && status.isCanceled() && executionReport.isSetOrderQty()) {
			leavesAmount = (int) executionReport.getOrderQty().getValue() - cumulativeExecutedAmount;
		}
		int orderQuantity = leavesAmount + cumulativeExecutedAmount;
		// Unlike the reject path, every non-rejected report is booked to the first account,
		// whatever the Account tag says.
		OMSAccount omsAccount = oms.getAccounts().iterator().next();
		if (omsAccount == null) return null;
		// Side '1' is buy; every other side value is treated as sell.
		BuySell buySell = executionReport.getSide().getValue() == '1' ? BuySell.buy : BuySell.sell;
		String userRef = getUserRef(executionReport, status);
		float price = executionReport.isSetPrice() ? (float) executionReport.getPrice().getValue() : 0;
		// A missing TimeInForce defaults to LMT, the same result getExecType gives for unmapped
		// codes.
		ExecutionType executionType = executionReport.isSetTimeInForce() ? getExecType(executionReport
				.getTimeInForce().getValue()) : ExecutionType.LMT;
		OrderType orderType = getOrderType(executionReport);
		String orderId = executionReport.getOrderID().getValue();
		float lastQty = executionReport.isSetLastQty() ? (float) executionReport.getLastQty().getValue() : 0;
		// The average fill price is only computed once something has executed; otherwise it is 0.
		float avgPrice = (cumulativeExecutedAmount > 0) ? calcAvgPrice(executionReport, omsAccount, orderId,
				lastQty, cumulativeExecutedAmount, false) : 0;
		Order order = new Order(orderId, tradable, System.currentTimeMillis(), leavesAmount,
				price, status, buySell, omsAccount.getAccount(), executionType, userRef, orderType,
				orderQuantity, cumulativeExecutedAmount, avgPrice);
		// The account travels with the order in orderExt.
		order.orderExt = omsAccount;

		// Each leg with a last price and a known future is approved as its own order, and the
		// spread order is still returned to the caller. QuickFIX group indices start at 1.
		if (executionReport.isSetNoLegs()) {
			int noLegs = executionReport.getNoLegs().getValue();
			ExecutionReport.NoLegs legGroup = new ExecutionReport.NoLegs();
			for (int i = 1; i <= noLegs; i++) {
				executionReport.getGroup(i, legGroup);
				// only legs with a last price are handled
				if (legGroup.isSetLegLastPx()) {
					String legSymbol = legGroup.getLegSecurityID().getValue();
					Tradable legTradable = oms.retrieveTradable(legSymbol);
					if (legTradable != null) {
						float legPrice = (float) legGroup.getLegLastPx().getValue();
						// The leg ratio scales the spread's quantities. For example, lastQty 5
						// with ratio 2 gives legLastQty 10, and leaves 3 becomes 6 on the leg.
						int legRatio = (int) Math.round(legGroup.getLegRatioQty().getValue());
						int legLastQty = Math.round(lastQty) * legRatio;
						BuySell legAction = null;

						// match the leg to the spread by maturity month and year
						if (tradable.isMultiLeg() && legTradable.isFuture()) {
							MultiLeg multiLeg = (MultiLeg)tradable;
							Future future = (Future)legTradable;

							for (int j = 0; j < multiLeg.getNumberOfLegs(); j++) {
								if (multiLeg.getMonthSettings(j).getMonth().equals(future.getMonthSettings().getMonth()) &&
									multiLeg.getMonthSettings(j).getYear().equals(future.getMonthSettings().getYear())) {

									legAction = multiLeg.getAction(j).isBuy() ? buySell : buySell.getOpposite();
									break;
								}
							}
						}

						// Legs with no month and year match, or that are not futures, are skipped.
						if (null != legAction) {
							Order legOrder = new Order(orderId, legTradable, System
									.currentTimeMillis(), leavesAmount * legRatio, legPrice,
									status, legAction, omsAccount
											.getAccount(), executionType, userRef, orderType,
											orderQuantity * legRatio, cumulativeExecutedAmount * legRatio, legPrice);
							legOrder.setSingleLegOfSpread(true);
							legOrder.setSingleLegLastShares(Math.round(legLastQty));
							oms.orderApproved(legOrder, omsAccount);
						}
					}
				}
			}
		}

		// A report carrying MassStatusReqID is flagged through isGTCAck.
		if (executionReport.isSetMassStatusReqID()) {
			order.isGTCAck = true;
		}
		return order;
	}

	/**
	 * Maps TimeInForce to the execution type. DAY and every other code fall back to LMT.
	 */
	private ExecutionType getExecType(char value) {
		switch (value) {
		case quickfix.field.TimeInForce.IMMEDIATE_OR_CANCEL:
			return ExecutionType.IOC;
		case quickfix.field.TimeInForce.FILL_OR_KILL:
			return ExecutionType.FOK;
		case quickfix.field.TimeInForce.GOOD_TILL_CANCEL:
			return ExecutionType.GTC;
		default:
			return ExecutionType.LMT;
		}
	}

	/*
	 * Converts the order ID to the Pegasus format for the given tradable and side.
	 */
	protected String getOrderID(ExecutionReport executionReport, Tradable t, BuySell bs)
	throws FieldNotFound {

		String orderID = executionReport.getOrderID().getValue();
		return FixProtocolNLX.getOrderIdPegasusFormat(orderID, t, bs);
	}

	@Override
	protected OrderType getOrderType(ExecutionReport executionReport) throws FieldNotFound {
		// A missing OrdType is treated as limit; 'W' maps to LMO.
		if (executionReport.isSetOrdType() == false) return OrderType.LMT;
		switch (executionReport.getOrdType().getValue()) {
		case 'W':
			return OrderType.LMO;
		case quickfix.field.OrdType.MARKET:
			return OrderType.MARKET;
		default:
			return OrderType.LMT;
		}
	}

	@Override
	protected OrderStatus getOrderStatus(char ordStatus) throws FieldNotFound {
		// Unmapped statuses such as pending new return null. parseOrder checks for null before
		// calling isRejected and isCanceled.
		OrderStatus status = null;

		switch (ordStatus) {
		case quickfix.field.OrdStatus.NEW:
		case quickfix.field.OrdStatus.PARTIALLY_FILLED:
		case quickfix.field.OrdStatus.FILLED:
			status = OrderStatus.Approved;
			break;
		case quickfix.field.OrdStatus.DONE_FOR_DAY:
		case quickfix.field.OrdStatus.CANCELED:
			status = OrderStatus.Canceled;
			break;
		case quickfix.field.OrdStatus.REJECTED:
			status = OrderStatus.Rejected;
			break;
		}
		return status;
	}

	@Override
	public void parse(Reject rejectMessage) throws FieldNotFound {
		int refSeqNum = rejectMessage.getRefSeqNum().getValue();
		// Text is read unconditionally, so a Reject without it throws FieldNotFound to the caller.
		String rejectionReason = rejectMessage.getText().getValue();

		// No reference is passed in, so the ClOrdID must come from the stored message with the
		// referenced sequence number.
		rejectOrder(refSeqNum, null, rejectionReason);
	}
	
	
	/**
	 * Serves as the tag and value holder when ClOrdID is read from the stored message.
	 */
	private static final StringField clOrdID = new ClOrdID(); 
	/**
	 * A sent order matching the reference is rejected. Otherwise a pending-cancel order with that
	 * reference is approved again, because a rejected cancel leaves the order live. FieldNotFound
	 * is logged, not rethrown.
	 */
	private void rejectOrder(int refSeqNum, String refId, String rejectionReason) {
		try {
			refId = extractRefId(refId, refSeqNum, clOrdID);
			if (null == refId) return;

			OMSAccount account = oms.getAccounts().iterator().next();
			Order order = account.getOrderRegistry().getSentOrderByUserRef(refId);
			if (order != null) {
				oms.orderRejected(order, account, rejectionReason);
			} else {
				order = account.getOrderRegistry().getPendingCancelOrderByURef(refId);
				if (order != null) {
					// cannot cancel the order, set approved (broker keeps the order)
					PlatformUIUtils.reportFatalMsg("Could not delete order " + refId + ", reason=" + rejectionReason);
					oms.orderApproved(order, account);
				}
			}
		} catch (FieldNotFound e) {
			log.error("Exception parsing reject message", e);
		}
	}

	/**
	 * When refSeqNum is positive, the ClOrdID of the stored message replaces refId. The method
	 * returns null if that message is missing or if the resulting reference is null or empty. For
	 * example, refSeqNum 0 with refId null returns null.
	 */
	private String extractRefId(String refId, int refSeqNum, StringField field) throws FieldNotFound {
		if (refSeqNum > 0) {
			Message sentMessage = oms.getMessage(refSeqNum);
			if (null == sentMessage) {
				log.error("Couldn't find sent message with sequence number " + refSeqNum);
				return null;
			}
			// If the stored message lacks the field, the refId passed in is kept.
			if (sentMessage.isSetField(field.getField())) {
				refId = sentMessage.getField(field).getValue();
			}
		}
		if (null == refId || refId.isEmpty()) return null;
		return refId;
	}

}

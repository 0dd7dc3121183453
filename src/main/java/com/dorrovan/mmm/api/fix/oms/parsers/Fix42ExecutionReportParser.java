/*
 * Converts FIX 4.2 execution reports into Order objects and reports each one to the OMS as
 * approved, deleted, rejected or conditionally cancelled. parse calls parseOrder, which resolves
 * the tradable and account through the OMS and fills the Order through protected getters and hooks
 * that subclasses can override. Reports that arrive before any tradable is registered are retried
 * on a shared single-thread scheduler once per second. Business message rejects are matched to
 * sent orders by user reference across all OMS accounts.
 */
package com.dorrovan.mmm.api.fix.oms.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.field.OrdStatus;
import quickfix.field.Side;
import quickfix.field.TimeInForce;
import quickfix.fix42.BusinessMessageReject;
import quickfix.fix42.ExecutionReport;
import quickfix.fix42.News;
import quickfix.fix42.Reject;

/**
 * This nasty class will translate FIX execution report messages into an internal Order object that we can use
 *  
 */
public class Fix42ExecutionReportParser {

	private static final Logger log = Logger.getLogger(Fix42ExecutionReportParser.class);
	protected final JpOms oms;
	/**
	 * True only when an OMS is given and its protocol string equals one specific value; a Filled
	 * report that carries Text is then treated as Rejected.
	 */
	private boolean ignoreFilledStatusWhenTextIsSet;
	/**
	 * Static, so all parser instances share one thread, and retried parses and their OMS callbacks
	 * run on it rather than on the caller's thread.
	 */
	private static final ScheduledExecutorService parseEarlyMessagesTPExecutor = Executors
			.newSingleThreadScheduledExecutor();
	
	public Fix42ExecutionReportParser(JpOms oms){
		this.oms = oms;
		ignoreFilledStatusWhenTextIsSet = oms != null && oms.getProtocolString().equals("CQG");
	}
	
	/**
	 * Execution reports may be used to
	 * notify that an order has been accepted for processing and acted
	 * upon or rejected or that the status of an existing open order
	 * has changed. In addition, they may be used to communicate the
	 * status of an execution.
	 */
	public void parse(ExecutionReport executionReport) throws FieldNotFound {
		Order newOrder = parseOrder(executionReport);

		if (newOrder != null) {
			// parseOrder stores the OMSAccount in orderExt, which this cast relies on.
			OMSAccount account = (OMSAccount) newOrder.orderExt;
			OrderStatus status = newOrder.getOrderStatus();

			// Statuses outside getOrderStatus's switch come back null, and such reports are
			// ignored.
			if (status == null){
				return;
			}

			if (status.isApproved()) {
				// An approved report with OrigClOrdID replaces an earlier order. By default, the
				// order stored under the old client ID is removed and reported deleted before the
				// new one is approved.
				if (executionReport.isSetOrigClOrdID()) {
					// this seems like an order update message
					// actually it depends on the type of the order update, no all update
					if (shouldSendDeleteOnUpdate(executionReport)){
						Order oldRealOrder = oms.removeOrder(executionReport.getOrigClOrdID().getValue());
						if (oldRealOrder != null)
							oms.orderDeleted(oldRealOrder, account);
					} else {
						handleFillOnUpdate(newOrder, executionReport);
					}
				}
				
				oms.orderApproved(newOrder, account);
			} else if (status.isCanceled()) {
				oms.orderDeleted(newOrder, account);
			} else if (status.isRejected()) {
				String reason = executionReport.isSetText() ? executionReport.getText().getValue() : "No rejection reason";
				
				oms.orderRejected(newOrder, account, reason, FixOms.getRejectionEnum(reason));
			} else if (status.isConditionalyCanceled()) {
					oms.orderConditionallyCancelled(newOrder, account);
			}
		}
	}

	/**
	 * Empty by default; it is called only when shouldSendDeleteOnUpdate returns false.
	 */
	protected void handleFillOnUpdate(Order modifiedOrder, ExecutionReport execReportMsg) throws FieldNotFound{
		
	}
	/**
	 * this should be overiden by classes that continue to check the order update flow
	 */
	protected boolean shouldSendDeleteOnUpdate(ExecutionReport execReportMsg) throws FieldNotFound{
		return true;
	}

	/**
	 * Parsing an executionReport message and creating an Order object
	 */
	protected Order parseOrder(ExecutionReport executionReport) throws FieldNotFound {
		
		String orderID = getOrderId(executionReport);

		// get order Quantity (and make sure it is an 'int')
		int orderQuantity = (int) Math.round(executionReport.getOrderQty().getValue());

		String instSymbol = getInstrumentSymbol(executionReport);

		Tradable tradable = retrieveTradable(instSymbol);
		
		if (tradable == null) {
			// A retry is scheduled only when no tradable at all is registered yet. This call still
			// logs and returns null, and the later retry calls parse again.
			if (!oms.isAnyTradableRegistered()){
				tryToParseLater(executionReport);
			}
			
			log.error("Could not find tradable for symbol " + instSymbol);
			return null;
		}

		// get account

		String accountNum = getAccountNum(executionReport);

		// getAccountNum returns null when the Account tag is absent, and that null is still passed
		// to the lookup.
		OMSAccount omsAccount = oms.getAccount(accountNum);
		if (omsAccount == null) {
			log.error("Could not find account for " + accountNum);
			return null;
		}

		// get avg fill price
		float avgFillPrice = getAvgPrice(executionReport, tradable);

		// get cumulative fill quantity (and make sure it is an 'int')
		int cumulativeFillQuantity = (int) Math.round(executionReport.getCumQty().getValue());

		BuySell buySell = executionReport.getSide().getValue() == Side.BUY ? BuySell.buy : BuySell.sell;

		OrderStatus finalOrderStatus = getOrderStatus(executionReport);
		
		String userRef = getUserRef(executionReport, finalOrderStatus);

		// When Price is absent, getDefaultPrice supplies the value, which is 0 unless overridden.
		float price = executionReport.isSetPrice() ? getPrice(executionReport, tradable) : getDefaultPrice(executionReport);
		
		ExecutionType executionType = getExecutionType(executionReport);
				
		// Every parsed order is given the LMT order type, whatever the report says.
		OrderType orderType = OrderType.LMT;

		// The order amount is the quantity still open; for example, OrderQty 10 with CumQty 4
		// gives 6.
		int amount = orderQuantity - cumulativeFillQuantity;
		// The timestamp is the local time of parsing, not a time taken from the report.
		Order newOrder = new Order(orderID, tradable, System.currentTimeMillis(), amount, price,
				finalOrderStatus, buySell, omsAccount.getAccount(), executionType, 
				userRef, orderType, orderQuantity, cumulativeFillQuantity, avgFillPrice);
		newOrder.orderExt = omsAccount;
		return newOrder;
	}

	protected Tradable retrieveTradable(String instSymbol) {
		return oms.retrieveTradable(instSymbol);
	}

	protected String getOrderId(ExecutionReport executionReport) throws FieldNotFound {
		return executionReport.getOrderID().getValue();
	}
	
	protected void tryToParseLater(final ExecutionReport executionReport) {
		// Runs 1000 ms later and reschedules itself while no tradable is registered, with no limit
		// on attempts. Once a tradable is registered, a report whose own symbol is still unknown
		// is logged and dropped. A FieldNotFound thrown on the retry is swallowed.
		parseEarlyMessagesTPExecutor.schedule(new Runnable(){

			@Override
			public void run() {
				if (!oms.isAnyTradableRegistered()){
					tryToParseLater(executionReport);
				} else {
					try {
						parse(executionReport);
					} catch (FieldNotFound e) {
					}
				}
			}
			
		}, 1000, TimeUnit.MILLISECONDS);
			
	}

	protected String getAccountNum(ExecutionReport executionReport) throws FieldNotFound {
		return executionReport.isSetAccount() ? executionReport.getAccount().getValue() : null;
	}
	
	protected float getPrice(ExecutionReport executionReport, Tradable tradable) throws FieldNotFound {
		return (float) executionReport.getPrice().getValue() ;
	}
	
	protected float getDefaultPrice(ExecutionReport executionReport) throws FieldNotFound {
		return 0;
	}

	protected float getAvgPrice(ExecutionReport executionReport, Tradable tradable) throws FieldNotFound {
		return (float) executionReport.getAvgPx().getValue();
	}

	protected String getInstrumentSymbol(ExecutionReport executionReport) throws FieldNotFound {
		return executionReport.getSymbol().getValue();
	}

	protected String getUserRef(ExecutionReport executionReport, OrderStatus finalOrderStatus) throws FieldNotFound {
		// Defaults to an empty string when ClOrdID is absent.
		String userRef = executionReport.isSetClOrdID() ? executionReport.getClOrdID().getValue() : "";
		// check tag 41 for orig cl order id (CANCEL\REPLACE case)
		if (finalOrderStatus != null){
			// For Canceled and ConditionalyCanceled, OrigClOrdID replaces ClOrdID when present, so
			// the reference names the order being cancelled or replaced. Approved and Rejected
			// keep ClOrdID.
			switch (finalOrderStatus){
			case Canceled:
				if (executionReport.isSetOrigClOrdID()) {
					userRef = executionReport.getOrigClOrdID().getValue();
				}
				break;
			case Approved:
				userRef = executionReport.isSetClOrdID() ? executionReport.getClOrdID().getValue() : "";
				break;
			case Rejected:
				userRef = executionReport.isSetClOrdID() ? executionReport.getClOrdID().getValue() : "";
				break;
			case ConditionalyCanceled:
				if (executionReport.isSetOrigClOrdID()) {
					userRef = executionReport.getOrigClOrdID().getValue();
				}
				break;
			default:
				break;
			}
		}
		
		return userRef;
	}

	protected OrderStatus getOrderStatus(ExecutionReport executionReport) throws FieldNotFound {
		char orderStatus = executionReport.getOrdStatus().getValue();
		//DMA::x be aware where to consider the order is approved - is it when we receive the order on the exchange or when we receive from our gateway??
		OrderStatus finalOrderStatus = null;
		// NEW, PARTIALLY_FILLED, REPLACED and usually FILLED map to Approved; both pending states
		// map to ConditionalyCanceled. Any other value leaves null.
		switch (orderStatus) {
		case OrdStatus.NEW: finalOrderStatus = OrderStatus.Approved; break;
		case OrdStatus.PARTIALLY_FILLED: finalOrderStatus = OrderStatus.Approved; break;
		case OrdStatus.FILLED: 
			if (ignoreFilledStatusWhenTextIsSet && executionReport.isSetText()) {
				finalOrderStatus = OrderStatus.Rejected;
			} else {
				finalOrderStatus = OrderStatus.Approved;
			}
			break;
		case OrdStatus.CANCELED: finalOrderStatus = OrderStatus.Canceled; break;
		case OrdStatus.REPLACED: finalOrderStatus = OrderStatus.Approved; break;
		case OrdStatus.PENDING_CANCEL: 
		case OrdStatus.PENDING_REPLACE: finalOrderStatus = OrderStatus.ConditionalyCanceled; break;
		case OrdStatus.REJECTED: finalOrderStatus = OrderStatus.Rejected; break;
		default: break;
		}
		return finalOrderStatus;
	}

	public void parse(BusinessMessageReject message) throws FieldNotFound {

		// Any exception inside the try is logged, including FieldNotFound, so this method does not
		// throw it in practice.
		try{
			if (!message.isSetBusinessRejectRefID())
				return;

			String rejRefId = message.getBusinessRejectRefID().getValue();
			if ((rejRefId == null ) || (rejRefId.isEmpty()))
				return;

			// A default reason is used when Text is absent.
			String reason = message.isSetText() ? message.getText().getValue() : "No rejection reason";

			OMSAccount account = null;
			Order rejectedOrder = null;
			// The first account whose registry has a sent order with this user reference wins; if
			// none matches, nothing is reported.
			for (OMSAccount acc:oms.getAccounts()){
				rejectedOrder = acc.getOrderRegistry().getSentOrderByUserRef(rejRefId);
				if (rejectedOrder != null){
					account = acc;
					break;
				}
			}
			if (rejectedOrder != null){
				oms.orderRejected(rejectedOrder, account, reason, FixOms.getRejectionEnum(reason));
			}
		} catch(Exception e){
			log.error("Could not parse BusinessMessageReject: " + message, e);
		}

	}
	
	/**
	 * Empty by default, so session-level rejects are ignored unless a subclass overrides this.
	 */
	public void parse(Reject message) throws FieldNotFound {
		
	}
	
	public void handleNewsMsg(News newsMsg) throws FieldNotFound{
		
	}
	
	protected ExecutionType getExecutionType(ExecutionReport executionReport) throws FieldNotFound{
		// This initial value only appears in the log message when TimeInForce is absent.
		char type = 32;
		if (executionReport.isSetField(TimeInForce.FIELD)){
			type = executionReport.getTimeInForce().getValue();
			switch(type){
			case TimeInForce.DAY:
				// DAY maps to LMT, the same type used for a missing or unknown TimeInForce.
				return ExecutionType.LMT;
				
			case TimeInForce.IMMEDIATE_OR_CANCEL:
				return ExecutionType.IOC;
				
			case TimeInForce.FILL_OR_KILL:
				return ExecutionType.FOK;
			case TimeInForce.GOOD_TILL_CANCEL:
				return ExecutionType.GTC;
			default:
				break;
			}
		}
		// A missing or unmapped TimeInForce is logged at info level and falls back to LMT instead
		// of failing the parse.
		log.info("Received unknown time in force ("+ type + "), using LMT as default");
		return ExecutionType.LMT;
	}

}

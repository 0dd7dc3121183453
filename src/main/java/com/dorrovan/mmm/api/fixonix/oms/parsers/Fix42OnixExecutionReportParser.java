/*
 * Turns an incoming execution report into an Order and passes it to the OMS callback that matches
 * its status. parseExecutionReport calls parseOrder, which reads quantity, symbol, account,
 * prices, side, status, user reference and time in force through small protected getters that
 * subclasses can override; a null result from the tradable or account lookup stops processing.
 * Reports that arrive before the OMS has any tradable registered are retried once a second on a
 * single shared scheduler thread. Business rejects are matched to a sent order by user reference
 * across all accounts.
 */
package com.dorrovan.mmm.api.fixonix.oms.parsers;

import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class Fix42OnixExecutionReportParser
{
	private static final Logger log = Logger.getLogger(Fix42OnixExecutionReportParser.class);
	
	protected final OnixOms oms;
	/**
	 * Set once in the constructor; when true, a status "2" report that also carries tag 58 is
	 * mapped to Rejected instead of Approved.
	 */
	private boolean ignoreFilledStatusWhenTextIsSet;
	/**
	 * Static, so one scheduler thread serves every instance of this parser and delayed reparses
	 * run on it one at a time.
	 */
	private static final ScheduledExecutorService parseEarlyMessagesTPExecutor = Executors.newSingleThreadScheduledExecutor();
	
	public Fix42OnixExecutionReportParser(OnixOms oms)
	{
		this.oms = oms;
		// The null check lets the parser be built without an OMS; only an exact match of the
		// protocol string turns the flag on.
		ignoreFilledStatusWhenTextIsSet = oms != null && oms.getProtocolString().equals("CQG");
	}
	
	/**
	 * Builds the order, then dispatches on its status: approved, canceled, rejected and
	 * conditionally canceled each reach a different OMS callback, while a null order or null
	 * status ends without any callback.
	 */
	public void parseExecutionReport(final Message executionReport)
	{
		Order order = parseOrder(executionReport);
		
		if(order != null)
		{
			// parseOrder stores the account in orderExt, so this cast holds for orders built here.
			OMSAccount omsAccount = (OMSAccount)order.orderExt;
			OrderStatus orderStatus = order.getOrderStatus();
			if(orderStatus == null)
				return;
			
			if(orderStatus.isApproved())
			{
				// check if order is modification of older order
				if(executionReport.contains(41))
				{
					// When an approved report names an earlier order id in tag 41, that older
					// order is removed and reported as deleted before the new one is approved, so
					// a replace shows up as a delete followed by an approve.
					Order origOrder = oms.removeOrder(executionReport.get(41));
					if(origOrder != null)
						oms.orderDeleted(origOrder, omsAccount);
				}
				oms.orderApproved(order, omsAccount);
			}
			else if(orderStatus.isCanceled())
			{
				oms.orderDeleted(order, omsAccount);
			}
			else if(orderStatus.isRejected())
			{
				// The tag 58 text, or the fixed fallback, is both passed on as the reason and
				// mapped to a rejection enum by FixOms.
				String rejectionMsg = executionReport.contains(58) ? executionReport.get(58) : "No rejection reason";
				oms.orderRejected(order, omsAccount, rejectionMsg, FixOms.getRejectionEnum(rejectionMsg));
			}
			else if(orderStatus.isConditionalyCanceled())
			{
				oms.orderConditionallyCancelled(order, omsAccount);
			}
		}
	}
	
	/**
	 * Returns null when the symbol has no tradable or the account is unknown; in the first case
	 * the report is queued for a retry only while no tradable at all is registered.
	 */
	protected Order parseOrder(final Message executionReport)
	{
		String orderID = getOrderId(executionReport);
		
		// Tag 38 is read as a float and rounded, so a decimal such as "10.0" is accepted
		// here.
		int amount = Math.round(Float.parseFloat(executionReport.get(38)));
		
		String symbol = getInstrumentSymbol(executionReport);
		Tradable tradable = oms.retrieveTradable(symbol);
		
		if(tradable == null)
		{
			// Once any tradable exists, a report for an unknown symbol is dropped instead of
			// retried.
			if(!oms.isAnyTradableRegistered())
			{
				// parse later
				tryToParseLater(executionReport);
			}
			return null;
		}
		
		String account = getAccountNum(executionReport); 
		
		OMSAccount omsAccount = oms.getAccount(account);
		if(omsAccount == null)
			return null;

		float avgFillPrice = getAvgPrice(executionReport, tradable);
		// Tags 38 and 14 are both rounded floats; fillAmount below is the quantity still open,
		// e.g. 10 ordered and 4 filled gives 6.
		int filledAmount = Math.round(Float.parseFloat(executionReport.get(14)));
		String action = executionReport.get(54);		
		BuySell buySell = action.equals("1") ? BuySell.buy : BuySell.sell;
		OrderStatus status = getOrderStatus(executionReport);
		String userRef = getUserRef(executionReport, status);	
		// Without tag 44 the price comes from getDefaultPrice, which returns 0 here.
		float limPrice = executionReport.contains(44) ? getPrice(executionReport, tradable) : getDefaultPrice(executionReport);
		ExecutionType executionType =  getExecutionType(executionReport);
		// The order type is always LMT in this parser, whatever the report carries.
		OrderType orderType = OrderType.LMT;
		int fillAmount = amount - filledAmount;
		
		// The timestamp is the local time of parsing, not a time read from the report.
		Order order = new Order(orderID, tradable, System.currentTimeMillis(), fillAmount, limPrice, status, buySell, omsAccount.getAccount(),
									executionType, userRef, orderType, amount, filledAmount, avgFillPrice);
		order.orderExt = omsAccount;
		
		return order;
	}

	protected String getOrderId(final Message executionReport)
	{
		return executionReport.get(37);
	}
	
	/**
	 * Schedules a check one second later; if still no tradable is registered the task schedules
	 * itself again, otherwise it reruns the full parse and discards any exception it throws.
	 */
	protected void tryToParseLater(final Message executionReport)
	{
		parseEarlyMessagesTPExecutor.schedule(new Runnable() 
		{
			@Override
			public void run()
			{
				if(!oms.isAnyTradableRegistered())
				{
					// parse later
					tryToParseLater(executionReport);
				}
				else
				{
					try
					{
						parseExecutionReport(executionReport);
					} catch (Exception e) {
						// do nothing
					}
				}
			}
		}, 1000, TimeUnit.MILLISECONDS);
	}
	
	protected String getAccountNum(Message executionReport)
	{
		if(executionReport.contains(1))
			return executionReport.get(1);
		return null;
	}
	
	protected float getPrice(final Message executionReport, final Tradable tradable)
	{
		return Float.parseFloat(executionReport.get(44));
	}
	
	protected float getDefaultPrice(final Message executionReport)
	{
		return 0;
	}
	
	protected float getAvgPrice(final Message executionReport, final Tradable tradable)
	{
		return Float.parseFloat(executionReport.get(6));
	}
	
	protected String getInstrumentSymbol(Message executionReport)
	{
		return executionReport.get(55);
	}
	
	/**
	 * Defaults to tag 11, or an empty string when it is absent; for Canceled and
	 * ConditionalyCanceled, tag 41 wins when present, so the reference points at the original
	 * order.
	 */
	protected String getUserRef(Message executionReport, OrderStatus status)
	{
		String clientOrderId = executionReport.contains(11) ? executionReport.get(11) : "";
		String userRef = clientOrderId;
		if(status != null)
		{
			switch(status)
			{
			case Canceled :
				if(executionReport.contains(41))
				{
					userRef = executionReport.get(41);
				}
				break;
			case Approved :
				userRef = clientOrderId;
				break;
			case Rejected :
				userRef = clientOrderId;
				break;
			case ConditionalyCanceled:
				if(executionReport.contains(41))
				{
					userRef = executionReport.get(41);
				}
				break;
			}
		}
		return userRef;
	}
	
	/**
	 * Maps the tag 39 value to an OrderStatus: "0", "1", "5" and most "2" reports count as
	 * Approved, "E" and "6" as conditionally canceled, and any other value yields null, which
	 * parseExecutionReport ignores.
	 */
	protected OrderStatus getOrderStatus(Message executionReport)
	{
		String ordStatus = executionReport.get(39);
		OrderStatus status = null;
		if(ordStatus.equals("4"))
			status = OrderStatus.Canceled;
		else if(ordStatus.equals("8"))
			status = OrderStatus.Rejected;
		else if(ordStatus.equals("0"))
			status = OrderStatus.Approved;
		else if(ordStatus.equals("2"))
		{
			if(ignoreFilledStatusWhenTextIsSet && executionReport.contains(58))
				// for CQG, a filled report carrying text is treated as a rejection
				status = OrderStatus.Rejected;
			else
				status = OrderStatus.Approved;
		}
		else if(ordStatus.equals("1"))
			status = OrderStatus.Approved;
		else if(ordStatus.equals("5"))
		{
			status = OrderStatus.Approved;
		}
		else if(ordStatus.equals("E") || ordStatus.equals("6"))
		{
			status = OrderStatus.ConditionalyCanceled;
		}
		return status;
	}

	public void handleNewsMsg(Message news)
	{
	}
	
	public void parseReject(Message rejectMessage)
	{
	}
	
	/**
	 * Searches each account's registry for a sent order whose user reference equals tag 379,
	 * stopping at the first match, and reports it as rejected with the tag 58 text; any exception
	 * is logged, not thrown.
	 */
	public void parseBusinessReject(Message rejectMessage)
	{
		try
		{
			if(rejectMessage.contains(379))
			{
				String refId = rejectMessage.get(379);
				
				if(refId == null || refId.isEmpty())
					return;

				String rejectionReason = rejectMessage.get(58);
				Order order = null;
				OMSAccount account = null; 
				for(OMSAccount omsAccount : oms.getAccounts())
				{
					order = omsAccount.getOrderRegistry().getSentOrderByUserRef(refId);
					if(order != null)
					{
						account = omsAccount;
						break;
					}
				}
				
				if(order != null)
				{
					oms.orderRejected(order, account, rejectionReason, FixOms.getRejectionEnum(rejectionReason));
				}
			}
		}catch(Exception e)
		{
			log.error("Could not parse BusinessMessageReject: " + rejectMessage, e);
		}
	}
	
	/**
	 * Maps tag 59 to an ExecutionType; an absent or unrecognised value falls through to LMT with
	 * an info log, and "0" also maps to LMT.
	 */
	protected ExecutionType getExecutionType(final Message executionReport)
	{
		String value = "";
		if(executionReport.contains(59))
		{
			value = executionReport.get(59);
			if(value.equals("0"))
				// DAY
				return ExecutionType.LMT;
			else if(value.equals("3"))
				// IOC
				return ExecutionType.IOC;
			else if(value.equals("4"))
				// FOK
				return ExecutionType.FOK;
			else if(value.equals("1"))
				// GTC
				return ExecutionType.GTC;
		}
		log.info("Received unknown time in force (" + value + "), using LMT as default");
		return ExecutionType.LMT;
	}
}

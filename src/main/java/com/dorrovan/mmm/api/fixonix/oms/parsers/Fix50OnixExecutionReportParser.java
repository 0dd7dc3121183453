/*
 * Turns execution reports into Orders and hands them to the OMS callback for their status, like
 * the 4.2 parser, but with a separately overridable handleOrder step and user references passed
 * through getUserRefPegasusFormat. parseOrder also derives a running average fill price from
 * earlier fills held in the account's order registry, and flags single-leg spread reports. Reports
 * arriving before any tradable is registered are retried each second on a shared single thread.
 * Trade capture and multi-leg trade reports are only logged, and several other message handlers do
 * nothing.
 */
package com.dorrovan.mmm.api.fixonix.oms.parsers;

import biz.onixs.fix.parser.Group;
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

public class Fix50OnixExecutionReportParser
{
	protected static final Logger log = Logger.getLogger(Fix50OnixExecutionReportParser.class);
	
	protected final OnixOms oms;
	/**
	 * Static, so all instances share this one scheduler thread, separate from the 4.2 parser's
	 * thread.
	 */
	private static final ScheduledExecutorService parseEarlyMessagesTPExecutor = Executors.newSingleThreadScheduledExecutor();
	
	public Fix50OnixExecutionReportParser(OnixOms oms)
	{
		this.oms = oms;
	}
	
	public void parseExecutionReport(final Message executionReport)
	{
		Order order = parseOrder(executionReport);
		if(order != null)
			handleOrder(executionReport, order);
	}
	
	/**
	 * Receives orders from parseOrder, whose orderExt holds the account. The tag 41 id goes
	 * through getUserRefPegasusFormat before removal, the same conversion getUserRef applies, so a
	 * subclass that overrides it keeps both consistent.
	 */
	protected void handleOrder(final Message executionReport, final Order order)
	{
		OMSAccount omsAccount = (OMSAccount)order.orderExt;
		OrderStatus orderStatus = order.getOrderStatus();
		if(orderStatus == null)
			return;
		
		if(orderStatus.isApproved())
		{
			// check if order is modification of older order
			if(executionReport.contains(41))
			{
				String deletedUserRef = getUserRefPegasusFormat(executionReport.get(41));
				Order origOrder = oms.removeOrder(deletedUserRef);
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
			String rejectionMsg = executionReport.contains(58) ? executionReport.get(58) : "No rejection reason";
			oms.orderRejected(order, omsAccount, rejectionMsg, FixOms.getRejectionEnum(rejectionMsg));
		}
		else if(orderStatus.isConditionalyCanceled())
		{
			oms.orderConditionallyCancelled(order, omsAccount);
		}
	}
	
	/**
	 * Returns the reference unchanged here; both getUserRef and the replace lookup in handleOrder
	 * call it, so an override reshapes every user reference this parser produces.
	 */
	protected String getUserRefPegasusFormat(final String userRef)
	{
		return userRef;
	}
	
	/**
	 * Unlike the 4.2 version, the execution type is always LMT and the order type comes from tag
	 * 40; an unknown symbol or account returns null.
	 */
	protected Order parseOrder(final Message executionReport)
	{
		String orderID = executionReport.get(37);				
		int amount = Math.round(Float.parseFloat(executionReport.get(38)));
		String symbol = getSymbol(executionReport);
		Tradable tradable = oms.retrieveTradable(symbol);
		if(tradable == null)
		{
			if(!oms.isAnyTradableRegistered())
			{
				// parse later
				tryToParseLater(executionReport);
			}
			return null;
		}
		
		String account = executionReport.get(1);
		OMSAccount omsAccount = oms.getAccount(account);
		if(omsAccount == null)
			return null;
		
		// Unlike the 4.2 parser, tags 1 and 44 are required here.
		int filledAmount =  Math.round(Float.parseFloat(executionReport.get(14)));
		String action = executionReport.get(54);
		BuySell buySell = action.equals("1") ? BuySell.buy : BuySell.sell;	
		OrderStatus status = getOrderStatus(executionReport.get(39));
		String userRef = getUserRef(executionReport, status);
		float limPrice = Float.parseFloat(executionReport.get(44));		
		ExecutionType executionType = ExecutionType.LMT;		
		OrderType orderType = getOrderType(executionReport);
		int fillAmount = amount - filledAmount;
		
		// A tag 442 value of "2" marks the report as one leg of a spread; such orders take the
		// last fill price as both average price and order price.
		boolean singleLegSpread = executionReport.contains(442) && executionReport.get(442).equals("2");
		
		float lastShares = executionReport.contains(32) ? Float.parseFloat(executionReport.get(32)) : 0; 
		// The average is computed only once something has filled; with nothing filled it stays 0,
		// which also keeps calcAvgPrice from dividing by zero.
		float avgFillPrice = filledAmount > 0 ? calcAvgPrice(executionReport, omsAccount, orderID, lastShares, filledAmount, singleLegSpread) : 0;
		
		Order order = new Order(orderID, tradable, System.currentTimeMillis(), fillAmount, limPrice, status, buySell, omsAccount.getAccount(),
									executionType, userRef, orderType, amount, filledAmount, avgFillPrice);
		order.orderExt = omsAccount;
		
		// For a spread leg, the rounded last fill quantity is stored and the limit price is
		// overwritten with the fill price.
		if(singleLegSpread)
		{
			order.setSingleLegOfSpread(true);
			order.setSingleLegLastShares(Math.round(lastShares));
			order.setPrice(avgFillPrice);
		}
		
		return order;
	}

	protected String getSymbol(Message executionReport)
	{
		return executionReport.get(55);
	}
	
	/**
	 * Weights the earlier average and the new fill by quantity: e.g. a stored average of 100,
	 * filledAmount 10 and lastShares 4 at 106 give origFillAmount 6 and (100*6 + 106*4)/10 =
	 * 102.4. The earlier average comes from the open order, else from the pending-cancel order,
	 * and is 0 if neither is registered.
	 */
	protected float calcAvgPrice(Message executionReport, OMSAccount omsAccount, String orderID, float lastShares, int filledAmount, boolean singleLegSpread)
	{
		float origFillPrice = 0;
		float origFillAmount = filledAmount - lastShares;
		float lastPrice = executionReport.contains(31) ? Float.parseFloat(executionReport.get(31)) : 0;
		
		if(singleLegSpread)
			return lastPrice;
		
		Order openOrder = omsAccount.getOrderRegistry().getOrderByID(orderID);
		Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderID);
		if(openOrder != null)
			origFillPrice = openOrder.getAverageFillPrice();
		else if(deletePendingOrder != null)
			origFillPrice = deletePendingOrder.getAverageFillPrice();

		return (origFillPrice * origFillAmount + lastPrice * lastShares) / filledAmount;
	}

	/**
	 * Only "1" in tag 40 yields MARKET; any other value becomes LMT.
	 */
	protected OrderType getOrderType(final Message executionReport)
	{
		String orderType = executionReport.get(40);
		return orderType.equals("1") ? OrderType.MARKET : OrderType.LMT;
	}
	
	/**
	 * Rechecks every second until a tradable is registered, then reruns parseExecutionReport and
	 * discards any exception it throws.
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
	
	/**
	 * Chooses tag 11 or tag 41 by the same rules as the 4.2 parser, but the result passes through
	 * getUserRefPegasusFormat.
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
		return getUserRefPegasusFormat(userRef);
	}
	
	/**
	 * Takes the raw tag 39 string; unlike the 4.2 parser there is no override based on text, so
	 * "2" is always Approved, and "9" is accepted as well. Unmapped values give null.
	 */
	protected OrderStatus getOrderStatus(final String ordStatus)
	{
		OrderStatus status = null;
		if(ordStatus.equals("4"))
			status = OrderStatus.Canceled;
		else if(ordStatus.equals("8"))
			status = OrderStatus.Rejected;
		else if(ordStatus.equals("0") || ordStatus.equals("2") || ordStatus.equals("1") || ordStatus.equals("5") || ordStatus.equals("9"))
			// 9 = Calculated
			status = OrderStatus.Approved;
		else if(ordStatus.equals("E") || ordStatus.equals("6"))
		{
			status = OrderStatus.ConditionalyCanceled;
		}
		return status;
	}
	
	public void parseReject(Message rejectMessage)
	{
	}
	
	public void parseBusinessMessageReject(Message rejectMessage)
	{
		
	}
	
	public void parseOrderMassCancelReport(Message orderCancelRejectMessage)
	{
		log.info("OrderMassCancelReport: " + orderCancelRejectMessage);
	}
	
	public void parseQuoteStatusReport(Message quoteStatusReportMsg)
	{
	}
	
	/**
	 * Reads tags 55, 32 and 31 and the side group 552. With a single group instance it logs the
	 * side from that instance's tag 54; with more it logs only the count and then the full
	 * message.
	 */
	public void parseTradeCaptureReport(Message multiLegTradeReportMsg)
	{
		String symbol = multiLegTradeReportMsg.get(55);
		double amount = Double.parseDouble(multiLegTradeReportMsg.get(32));
		double price = Double.parseDouble(multiLegTradeReportMsg.get(31));
		Group group = multiLegTradeReportMsg.getGroup(552);
		
		if(group.getNumberOfInstances() == 1)
		{
			BuySell action = group.get(54, 0).equals("1") ? BuySell.buy : BuySell.sell;
			log.info("Received deal for " + symbol + ", price=" + price + ", amount=" + amount + ", action=" + action);
		}
		else
		{
			log.info("Received deal for " + symbol + ", price=" + price + ", amount=" + amount + ", number of sides=" + group.getNumberOfInstances());
			log.info(multiLegTradeReportMsg);
		}
	}

	public void parseUserNotification(Message userReportNotificationMsg)
	{
		
	}

	public void parseQuoteExecutionReport(Message quoteExecutionReportMsg)
	{
		
	}

	public void parseMassQuoteAcknowledgement(Message massQuoteAckMsg)
	{
		
	}

	public void parseMultiLegTradeReport(Message multiLegTrade)
	{
		log.info(multiLegTrade);
	}

	public void parseMassActionReport(Message massActionReport)
	{
		
	}
}

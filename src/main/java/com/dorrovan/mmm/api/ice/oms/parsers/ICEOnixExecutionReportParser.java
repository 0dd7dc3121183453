package com.dorrovan.mmm.api.ice.oms.parsers;

import biz.onixs.fix.parser.Group;
import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.fixonix.oms.parsers.Fix42OnixExecutionReportParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This is the OnixS counterpart of the QuickFIX/J ICE parser and follows the same GTC buffering
 * and price rules, with fields read as strings by tag number.
 */
public class ICEOnixExecutionReportParser extends
		Fix42OnixExecutionReportParser {

	private static final Logger log = Logger
			.getLogger(ICEOnixExecutionReportParser.class);

	/**
	 * Holds GTC reports received before the download-complete news. It is cleared once the
	 * reports have been replayed.
	 */
	private List<Message> GTCExecutionReports = new ArrayList<Message>();
	private boolean isParsingGTC = false;

	public ICEOnixExecutionReportParser(OnixOms oms) {
		super(oms);
	}

	@Override
	protected Order parseOrder(Message executionReport) {

		// Tag 97 "Y" marks a downloaded GTC report. It is queued until the download-complete news
		// and null is returned.
		if(!isParsingGTC && executionReport.contains(97) && executionReport.get(97).equals("Y")) // if this is a GTC order - should be parsed after we get the news message saying the download was complete or we are already parsing a GTC order
		{
			GTCExecutionReports.add(executionReport);
			return null;
		}

		String orderId = getOrderId(executionReport);
		// OrderQty is read as a float and rounded, so a decimal such as "5.0" is accepted. A
		// missing tag gives 0.
		int orderQuantity = executionReport.contains(38) ? Math.round(Float.parseFloat(executionReport.get(38))) : 0;

		String symbol = getInstrumentSymbol(executionReport);
		Tradable tradable = oms.retrieveTradable(symbol);
		if (tradable == null) {
			// Retries happen only while no tradable is registered. Otherwise an unknown symbol is
			// dropped.
			if (!oms.isAnyTradableRegistered()) {
				// no tradables have yet been registered - maybe a delay
				// in registering - try to parse this order again later
				tryToParseLater(executionReport);
			}
			return null;
		}

		// This calls the one-argument getAccountNum, not the two-argument overload below. Which
		// method runs is decided by the parent class.
		String account = getAccountNum(executionReport);
		OMSAccount omsAccount = oms.getAccount(account);
		if (omsAccount == null) {
			return null;
		}
		// LastShares: Quantity of shares bought/sold on this (last) fill. FIX.4.1 field is LastQty
		// LeavesQty: Indicates the order quantity remaining to be executed. LeavesQty <= OrderQty - CumQty.
		// CumQty: If the trade (execution) was being done as part of a Single-Sided Spread Trade, then this field must indicate quantity for this single side only
		boolean singleLegSpread = executionReport.contains(442) && executionReport.get(442).equals("2");
		// CumQty (14) is required; a missing tag throws an exception. Quantities are read as floats
		// and rounded, as OrderQty is.
		int cumulativeExecutedAmount = Math.round(Float.parseFloat(executionReport.get(14)));
		int lastShares = executionReport.contains(32) ? Math.round(Float.parseFloat(executionReport.get(32))) : 0;
		// The average is computed only when CumQty > 0, which keeps calcAvgPrice from dividing by
		// zero.
		float avgPrice = cumulativeExecutedAmount > 0 ? calcAvgPrice(executionReport, omsAccount, orderId, lastShares, cumulativeExecutedAmount, singleLegSpread) : 0;
		BuySell buySell = (executionReport.get(54).equals("1") ? BuySell.buy
				: BuySell.sell);
		// When Price (44) is absent, as on busts, the registered order's limit price is used, or
		// else LastPx or AvgPx.
		float price = executionReport.contains(44) ? getPrice(executionReport, tradable) : getOriginalOrderPrice(executionReport, omsAccount, orderId, singleLegSpread); // To support Trade Bust/Trade Correct
		
		// ExecTransType (20) "1" or "2" is a bust or a correction. It is alerted and yields no
		// order, and it is checked only after side and price are known for the alert.
		if(executionReport.get(20).equals("1") || executionReport.get(20).equals("2") ) // To support Trade Bust/Trade Correct
		{
			return handleTradeBust(executionReport, tradable, buySell, price);
		}

		OrderStatus status = getOrderStatus(executionReport);
		String userRef = getUserRef(executionReport, status);
		ExecutionType executionType = getExecutionType(executionReport);
		OrderType orderType = OrderType.LMT;
		// This is the remaining quantity. For example, 10 ordered with 4 filled leaves 6.
		int amount = orderQuantity - cumulativeExecutedAmount;
		Order order = new Order(orderId, tradable,
				System.currentTimeMillis(), amount, price, status, buySell,
				omsAccount.getAccount(), executionType, userRef,
				orderType, orderQuantity, cumulativeExecutedAmount, avgPrice);
		order.orderExt = omsAccount;
		if(singleLegSpread)
		{
			order.setSingleLegOfSpread(true);
			// Tag 32 is parsed unchecked, so a spread leg without LastShares throws an exception.
			order.setSingleLegLastShares(Math.round(Float.parseFloat(executionReport.get(32))));
		}
		if(executionReport.contains(97) && executionReport.get(97).equals("Y")) // if this is a GTC downloaded order
		{
			// ExecType (150) "0" or "4" makes the GTC report an acknowledgment only. Other types
			// carry lastShares.
			if(executionReport.contains(150) && (executionReport.get(150).equals("0") || executionReport.get(150).equals("4"))) // dont update the lastShares as the GTC fill may have happened days / months ago => just put an acknowledgment in the view
			{
				order.isGTCAck = true;
			}
			else
			{
				order.lastShares = lastShares;
			}
		}
		if(executionType.isGTC())
		{
			log.error("GTC Execution Report: " + executionReport);
		}
		return order;
	}

	@Override
	protected float getDefaultPrice(Message executionReport)
	{
		// LastPx, falling back to AvgPx
		return executionReport.contains(31) ? Float.parseFloat(executionReport.get(31)) : (executionReport.contains(6) ? Float.parseFloat(executionReport.get(6)) : 0);
	}
	
	@Override
	protected String getOrderId(Message executionReport) {
		return executionReport.contains(11) ?  executionReport.get(11) : null;
	}

	/**
	 * Account order is ClearingAccount (440), then the per-base-asset mapping, then the first
	 * account. That last step throws if there are none.
	 */
	protected String getAccountNum(Message executionReport, Tradable tradable) 
	{
		if (executionReport.contains(440))
		{
			return executionReport.get(440);
		}
		if(GlobalProperties.getInstance().separateAccountsByBaseAsset())
		{
			BaseAsset baseAsset = Tradable.getBaseAssetByTradable(tradable);
			Map<BaseAsset, String> accountByBaseAsset = GlobalProperties.getInstance().getAccountByBaseAsset();
			if(baseAsset != null && accountByBaseAsset.containsKey(baseAsset))
			{
				return accountByBaseAsset.get(baseAsset);
			}
		}
		log.error("No clearing account in ICE execution report - using the first account by default");
		return oms.getAccounts().iterator().next().getAccount().getAccountNumber();
	}

	@Override
	public void handleNewsMsg(Message message) 
	{
		// A news message without LinesOfText (33) is ignored. Any line containing the marker
		// triggers a replay.
		Group messageGroup = message.getGroup(33);
		if(messageGroup != null)
		{
			for(int i = 0; i < messageGroup.getNumberOfInstances(); i++)
			{
				if(messageGroup.contains(58, i) && messageGroup.get(58, i).contains("GTC download is complete"))
				{
					parseGTCOrders();
				}
			}
		}
	}
	
	/**
	 * ExecType "H" is reported as a bust and anything else as a correction. No order is ever
	 * returned from this method.
	 */
	private Order handleTradeBust(Message executionReport, Tradable tradable, BuySell buySell, float price) 
	{
		String execType = executionReport.get(150);
		if(execType.equals("H")) // Trade Bust
		{
			PlatformUIUtils.reportFatalMsg("ICE - Received Trade Bust for tradable: " + tradable.getName() + ", side: " + buySell.toString() + ", price: " + price);
			SoundUtil.play("Busted");
			log.error(executionReport);
			return null;
		}
		PlatformUIUtils.reportFatalMsg("ICE - Received Trade Corrected for tradable: " + tradable.getName() + ", side: " + buySell.toString() + ", price: " + price);
		SoundUtil.play("Busted");
		log.error(executionReport);
		return null;
	}

	/**
	 * 1. Go through all ExecutionReports 2. If ExecType == new => keep the execution report in a map that maps from ordId to execution report 3. Else => Parse the order per usual & remove the ack message from the map
	 * (since it has already been parsed)
	 */
	private void parseGTCOrders()
	{
		// The flag is set first so the replayed reports are parsed rather than queued again.
		isParsingGTC = true;
		if(!GTCExecutionReports.isEmpty())
		{
			Map<String, Message> ackExecutionReports = new HashMap<String, Message>();
			for(Message gtcExecutionReport : GTCExecutionReports)
			{
				if(gtcExecutionReport.contains(150) && gtcExecutionReport.get(150).equals("0")) // if this is a New acknowledgment
				{
					ackExecutionReports.put(gtcExecutionReport.get(11), gtcExecutionReport);
				}
				else
				{
					parseExecutionReport(gtcExecutionReport);
					if(ackExecutionReports.containsKey(gtcExecutionReport.get(11)))
					{
						ackExecutionReports.remove(gtcExecutionReport.get(11)); // remove this ack as we have already parsed the order
					}
				}
			}
			for(Message executionReport : ackExecutionReports.values())
			{
				parseExecutionReport(executionReport);
			}
			GTCExecutionReports.clear();
		}
	}
	
	/*
	 * To support Single-Sided Spread Trades
	 */
	protected float calcAvgPrice(Message executionReport, OMSAccount omsAccount, String orderId, float lastQty, int cumulativeExecutedAmount, boolean singleLegSpread) 
	{
		float origFillPrice = 0;
		float origFillAmount = cumulativeExecutedAmount - lastQty;
		float lastDealPrice = executionReport.contains(31) ? Float.parseFloat(executionReport.get(31)) : 0; //ICE sends a Spread order as a pair of linked Orders: Spread Trades across the two legs are executed separately using single-side orders, so the Avg Px should be same is the Last Px 
		if (singleLegSpread) return lastDealPrice;
		// The live order takes precedence over a pending-cancel order with the same id.
		Order openOrder = omsAccount.getOrderRegistry().getOrderByID(orderId);
		Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
		if(openOrder != null)
		{
			origFillPrice = openOrder.getAverageFillPrice();
		}
		else if (deletePendingOrder != null)
		{
			origFillPrice = deletePendingOrder.getAverageFillPrice();
		}
		else if (executionReport.contains(6))
		{
			return Float.parseFloat(executionReport.get(6));
		}
		return (origFillPrice * origFillAmount + lastDealPrice * lastQty) / cumulativeExecutedAmount;
	}

	//To support Single-Sided Spread Trades
	protected float getOriginalOrderPrice(Message executionReport, OMSAccount omsAccount, String orderId, boolean singleLegSpread) 
	{
		// LastPx, or else AvgPx, is the fallback when no registered order matches.
		float origPrice = getDefaultPrice(executionReport);
		if (singleLegSpread) return origPrice; //ICE combines a Spread order as a pair of 2 linked orders. Here we use only the Original Limit Price for a Single-Sided Spread Trade. It is up to user to judge how good/bad the paired orders combine
		Order openOrder = omsAccount.getOrderRegistry().getOrderByID(orderId);
		Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
		if(openOrder != null)
		{
			origPrice = openOrder.getPrice();
		}
		else if (deletePendingOrder != null)
		{
			origPrice = deletePendingOrder.getPrice();
		}
		return origPrice;
	}
}

package com.dorrovan.mmm.api.ice.oms.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42ExecutionReportParser;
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

import quickfix.CharField;
import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.field.LastQty;
import quickfix.fix42.ExecutionReport;
import quickfix.fix42.News;

/**
 * Parses ICE execution reports on FIX 4.2. GTC orders downloaded at logon are held back until a
 * news message says the download is complete, then replayed in one pass.
 */
public class ICEExecutionReportParser extends
		Fix42ExecutionReportParser {

	private static final Logger log = Logger
			.getLogger(ICEExecutionReportParser.class);

	/**
	 * Holds GTC reports received before the download-complete news. It is cleared once the held
	 * reports have been replayed.
	 */
	private List<ExecutionReport> GTCExecutionReports = new ArrayList<ExecutionReport>();
	/**
	 * Set once the download-complete news arrives and never cleared. After that, GTC reports are
	 * parsed as they come instead of being queued.
	 */
	private boolean isParsingGTC = false;

	public ICEExecutionReportParser(JpOms oms) {
		super(oms);
	}

	@Override
	protected Order parseOrder(ExecutionReport executionReport) throws FieldNotFound {

		// Tag 97 is PossResend. A "Y" here marks a downloaded GTC report. Until the download
		// finishes, these are queued and the caller gets null, so nothing is shown yet.
		if(!isParsingGTC && executionReport.getHeader().isSetField(97) && executionReport.getHeader().getString(97).equals("Y")) // if this is a GTC order - should be parsed after we get the news message saying the download was complete or we are already parsing a GTC order
		{
			GTCExecutionReports.add(executionReport);
			return null;
		}

		String orderId = getOrderId(executionReport);
		// OrderQty is a double and is rounded to whole lots. When it is absent, the quantity is 0
		// and the remaining amount below becomes negative for any fill.
		int orderQuantity = executionReport.isSetOrderQty() ? (int) Math.round(executionReport.getOrderQty().getValue()) : 0;

		String symbol = getInstrumentSymbol(executionReport);
		Tradable tradable = oms.retrieveTradable(symbol);
		if (tradable == null) {
			// A report is retried only while no tradable at all is registered. Once any tradable
			// exists, an unknown symbol is dropped for good.
			if (!oms.isAnyTradableRegistered()) {
				// no tradables have yet been registered - maybe a delay
				// in registering - try to parse this order again later
				tryToParseLater(executionReport);
			}
			return null;
		}

		String account = getAccountNum(executionReport, tradable);
		OMSAccount omsAccount = oms.getAccount(account);
		if (omsAccount == null) {
			return null;
		}
		// LastShares: Quantity of shares bought/sold on this (last) fill. FIX.4.1 field is LastQty
		// LeavesQty: Indicates the order quantity remaining to be executed. LeavesQty <= OrderQty - CumQty.
		// CumQty: If the trade (execution) was being done as part of a Single-Sided Spread Trade, then this field must indicate quantity for this single side only
		boolean singleLegSpread = executionReport.isSetField(442) && executionReport.getField(new CharField(442)).getValue() == '2';
		int cumulativeExecutedAmount = (int) Math.round(executionReport.getCumQty().getValue());
		int lastShares = (int) Math.round(executionReport.isSetLastShares() ? executionReport.getLastShares().getValue() : 0);
		// The average is computed only after some fill, which keeps calcAvgPrice from dividing by
		// zero.
		float avgPrice = cumulativeExecutedAmount > 0 ? calcAvgPrice(executionReport, omsAccount, orderId, lastShares, cumulativeExecutedAmount, singleLegSpread) : 0;
		BuySell buySell = (executionReport.getSide().getValue() == '1' ? BuySell.buy
				: BuySell.sell);
		// Bust and correct reports may carry no Price. In that case the price falls back to the
		// registered order's limit price, or else to LastPx or AvgPx.
		float price = executionReport.isSetPrice() ? getPrice(executionReport, tradable) : getOriginalOrderPrice(executionReport, omsAccount, orderId, singleLegSpread); // To support Trade Bust/Trade Correct
		
		// ExecTransType 1 (cancel) and 2 (correct) are alerted to the user and produce no order.
		// This check runs after price and side are known because the alert shows them.
		if(executionReport.getExecTransType().getValue() == '1' || executionReport.getExecTransType().getValue() == '2') // To support Trade Bust/Trade Correct
		{
			return handleTradeBust(executionReport, tradable, buySell, price);
		}

		OrderStatus status = getOrderStatus(executionReport);
		String userRef = getUserRef(executionReport, status);
		ExecutionType executionType = getExecutionType(executionReport);
		OrderType orderType = OrderType.LMT;
		// This is the open amount still to fill. For example, OrderQty 10 with CumQty 4 gives 6.
		int amount = orderQuantity - cumulativeExecutedAmount;
		Order order = new Order(orderId, tradable,
				System.currentTimeMillis(), amount, price, status, buySell,
				omsAccount.getAccount(), executionType, userRef,
				orderType, orderQuantity, cumulativeExecutedAmount, avgPrice);
		order.orderExt = omsAccount;
		if(singleLegSpread)
		{
			order.setSingleLegOfSpread(true);
			// This reads LastQty directly with no isSet check, so a spread-leg report without tag
			// 32 throws FieldNotFound.
			order.setSingleLegLastShares((int)Math.round(executionReport.getField(new LastQty()).getValue()));
		}
		if(executionReport.getHeader().isSetField(97) && executionReport.getHeader().getString(97).equals("Y")) // if this is a GTC downloaded order
		{
			// ExecType 0 (new) and 4 (canceled) mark the downloaded order as an acknowledgment
			// only. Other types keep lastShares, so the fill is applied.
			if(executionReport.isSetExecType() && (executionReport.getExecType().getValue() == '0' || executionReport.getExecType().getValue() == '4')) // dont update the lastShares as the GTC fill may have happened days / months ago => just put an acknowledgment in the view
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
	protected float getDefaultPrice(ExecutionReport executionReport) throws FieldNotFound
	{
		// LastPx, falling back to AvgPx
		return (float) (executionReport.isSetLastPx() ? executionReport.getLastPx().getValue() : (executionReport.isSetAvgPx() ? executionReport.getAvgPx().getValue() : 0));
	}
	
	@Override
	protected String getOrderId(ExecutionReport executionReport) throws FieldNotFound {
		return executionReport.isSetClOrdID() ? executionReport.getClOrdID().getValue() : null;
	}

	/**
	 * Account order is ClearingAccount (440) first, then the per-base-asset mapping, then the
	 * first registered account. That last step throws if no account is registered.
	 */
	protected String getAccountNum(ExecutionReport executionReport, Tradable tradable) throws FieldNotFound 
	{
		if (executionReport.isSetClearingAccount())
		{
			return executionReport.getClearingAccount().getValue();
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
	public void handleNewsMsg(News message) throws FieldNotFound 
	{
		// Tag 33 is LinesOfText. Each line is checked, so a matching line triggers a GTC replay.
		List<Group> groups = message.getGroups(33);
		for(Group group : groups)
		{
			if(group.isSetField(58) && group.getString(58).contains("GTC download is complete"))
			{
				parseGTCOrders();
			}
		}
	}
	
	/**
	 * Tag 150 'H' is shown as a bust and any other ExecType as a correction. Both paths always
	 * return null, so the order is never updated from these reports.
	 */
	private Order handleTradeBust(ExecutionReport executionReport, Tradable tradable, BuySell buySell, float price) throws FieldNotFound 
	{
		char execType = executionReport.getExecType().getValue();
		if(execType == 'H') // Trade Bust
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
	private void parseGTCOrders() throws FieldNotFound
	{
		// The flag is set before replaying so that parse does not queue the GTC reports a second
		// time.
		isParsingGTC = true;
		if(!GTCExecutionReports.isEmpty())
		{
			Map<String, ExecutionReport> ackExecutionReports = new HashMap<String, ExecutionReport>();
			for(ExecutionReport gtcExecutionReport : GTCExecutionReports)
			{
				if(gtcExecutionReport.isSetExecType() && gtcExecutionReport.getExecType().getValue() == '0') // if this is a New acknowledgment
				{
					ackExecutionReports.put(gtcExecutionReport.getClOrdID().getValue(), gtcExecutionReport);
				}
				else
				{
					parse(gtcExecutionReport);
					if(ackExecutionReports.containsKey(gtcExecutionReport.getClOrdID().getValue()))
					{
						ackExecutionReports.remove(gtcExecutionReport.getClOrdID().getValue()); // remove this ack as we have already parsed the order
					}
				}
			}
			for(ExecutionReport executionReport : ackExecutionReports.values())
			{
				parse(executionReport);
			}
			GTCExecutionReports.clear();
		}
	}
	
	/*
	 * To support Single-Sided Spread Trades
	 */
	protected float calcAvgPrice(ExecutionReport executionReport, OMSAccount omsAccount, String orderId, float lastQty, int cumulativeExecutedAmount, boolean singleLegSpread) throws FieldNotFound 
	{
		float origFillPrice = 0;
		float origFillAmount = cumulativeExecutedAmount - lastQty;
		float lastDealPrice = (float) (executionReport.isSetLastPx() ? executionReport.getLastPx().getValue() : 0); //ICE sends a Spread order as a pair of linked Orders: Spread Trades across the two legs are executed separately using single-side orders, so the Avg Px should be same is the Last Px 
		if (singleLegSpread) return lastDealPrice;
		// The live order wins over a pending-cancel one with the same id.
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
		else if (executionReport.isSetAvgPx())
		{
			return (float) executionReport.getAvgPx().getValue();
		}
		return (origFillPrice * origFillAmount + lastDealPrice * lastQty) / cumulativeExecutedAmount;
	}

	//To support Single-Sided Spread Trades
	protected float getOriginalOrderPrice(ExecutionReport executionReport, OMSAccount omsAccount, String orderId, boolean singleLegSpread) throws FieldNotFound 
	{
		// LastPx, or else AvgPx, is used when no registered order is found.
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

/*
 * Converts FIX 4.2 execution reports into Order objects by extending the inherited FIX 4.2 parser.
 * parseOrder drives the flow. It resolves the tradable from the symbol key built by
 * getInstrumentSymbol, looks up the account and derives fill quantities from OrderQty and
 * LeavesQty. It then asks calcAvgPrice for a running average fill price based on orders already
 * held in the account's registry. For cancel statuses it takes the quantities from the registered
 * order instead, while getOrderStatus, getPrice and getExecutionType add mappings on top of the
 * parent's.
 */
package com.dorrovan.mmm.api.mx.parsers;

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
import com.dorrovan.mmm.utils.PlatformUIUtils;

import quickfix.FieldNotFound;
import quickfix.field.MultiLegReportingType;
import quickfix.fix42.ExecutionReport;

public class SOLAExecutionReportParser extends Fix42ExecutionReportParser
{
	public SOLAExecutionReportParser(JpOms oms)
	{
		super(oms);
	}

	@Override
	protected ExecutionType getExecutionType(ExecutionReport executionReport) throws FieldNotFound
	{
		// A time-in-force equal to the while-connected constant is mapped to a limit execution
		// type; every other value falls back to the parent's mapping.
		if (QuickFixConstants.WHILE_CONNECTED_TIME_IN_FORCE.equals(executionReport.getTimeInForce()))
			return ExecutionType.LMT;

		return super.getExecutionType(executionReport);
	}

	@Override
	protected Order parseOrder(final ExecutionReport executionReport) throws FieldNotFound
	{
		final String orderId = getOrderId(executionReport);
		final int orderQuantity = (int) Math.round(executionReport.getOrderQty().getValue());
		final String symbol = getInstrumentSymbol(executionReport);
		Tradable tradable = oms.retrieveTradable(symbol);
		// For an unknown symbol, the report is queued to be parsed again only when no tradable is
		// registered at all; in both cases no order is produced now.
		if (tradable == null)
		{
			if (!oms.isAnyTradableRegistered())
				tryToParseLater(executionReport);
			return null;
		}

		final String account = getAccountNum(executionReport);
		OMSAccount omsAccount = oms.getAccount(account);

		// no account
		if (omsAccount == null)
			return null;

		final int lastShares = (int) Math.round(executionReport.getLastShares().getValue());
		// A report for an individual leg of a multi-leg security gets its average price from its
		// last price, and the order records the leg's last shares.
		final boolean singleLegOfSpread = (executionReport.isSetMultiLegReportingType() && executionReport.getMultiLegReportingType().getValue() == MultiLegReportingType.INDIVIDUAL_LEG_OF_A_MULTI_LEG_SECURITY);
		// amount is for partial fill
		int amount = (int) Math.round(executionReport.getLeavesQty().getValue());

		// tells how much exactly was filled for this order
		int cumulativeExecutedAmount = orderQuantity - amount;
		OrderStatus status = getOrderStatus(executionReport);

		String userRef = getUserRef(executionReport, status);

		// Quantities are rounded to ints, so OrderQty 10 and LeavesQty 4 give amount 4 and
		// cumulativeExecutedAmount 6, which calcAvgPrice uses as the filled total.
		final float avgPrice = calcAvgPrice(executionReport, omsAccount, orderId, userRef, lastShares, cumulativeExecutedAmount, singleLegOfSpread);
		// Only side '1' (FIX Buy) maps to buy; every other side code maps to sell.
		BuySell buySell = executionReport.getSide().getValue() == '1' ? BuySell.buy : BuySell.sell;

		// For a cancel, the registered order's amount and fill amount replace the report's values.
		// The lookup tries the order ID, then the sent order by user reference, then the
		// delete-pending registry, for at most five passes with no wait between them. If nothing
		// is found, an error is reported and the report's values stay.
		if (OrderStatus.Canceled.equals(status))
		{
			Order openOrder = null;
			int counter = 0;
			while (openOrder == null && counter++ < 5)
			{
				openOrder = omsAccount.getOrderRegistry().getOrderByID(orderId);
				if (openOrder == null)
					openOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
				if (openOrder == null)
					openOrder = omsAccount.getOrderRegistry().getDeletePendingOrderByOrderId(orderId);
			}
			if (openOrder != null)
			{
				amount = openOrder.getAmount();
				cumulativeExecutedAmount = openOrder.getFillAmount();
			}
			else
				PlatformUIUtils.reportErrorMsg("Canceled order without original order in registry - report to a programmer. id=" + orderId + ", userRef=" + userRef);
		}

		// Without a Price field the price comes from getDefaultPrice rather than from the
		// tradable.
		final float price = executionReport.isSetPrice() ? getPrice(executionReport, tradable) : getDefaultPrice(executionReport);
		ExecutionType executionType = getExecutionType(executionReport);
		OrderType orderType = OrderType.LMT;

		Order order;
		// The timestamp is the local time at parsing, not a time field from the report.
		order = new Order(orderId, tradable, System.currentTimeMillis(), amount, price, status, buySell, omsAccount.getAccount(), executionType, userRef, orderType, orderQuantity, cumulativeExecutedAmount, avgPrice);
		order.orderExt = omsAccount;
		// For a GTC execution type, ExecTransType '3' (Status) marks the order as a GTC
		// acknowledgement.
		if (executionType.isGTC() && executionReport.isSetExecTransType())
		{
			char transType = executionReport.getExecTransType().getValue();
			if (transType == '3')//ExecTransType=Status
				order.isGTCAck = true;
		}
		if (singleLegOfSpread)
		{
			order.setSingleLegOfSpread(true);
			order.setSingleLegLastShares(lastShares);
		}
		return order;
	}

	@Override
	protected OrderStatus getOrderStatus(ExecutionReport executionReport) throws FieldNotFound
	{
		// The parent's mapping wins; only when it yields null are venue codes G, I, M and S mapped
		// to Canceled, and any other code returns null.
		OrderStatus status = super.getOrderStatus(executionReport);
		if (status != null)
			return status;
		switch (executionReport.getOrdStatus().getValue())
		{
			case 'G':
			case 'I':
			case 'M':
			case 'S':
				return OrderStatus.Canceled;

		};
		return null;
	}

	@Override
	protected float getPrice(ExecutionReport executionReport, Tradable tradable) throws FieldNotFound
	{
		float price = super.getPrice(executionReport, tradable);
		// a single leg of a multi-leg report is priced at its last fill price
		if (executionReport.isSetMultiLegReportingType() && executionReport.getMultiLegReportingType().getValue() == MultiLegReportingType.INDIVIDUAL_LEG_OF_A_MULTI_LEG_SECURITY)
			price = (float) executionReport.getLastPx().getValue();
		return price;
	}

	@Override
	protected String getInstrumentSymbol(ExecutionReport executionReport) throws FieldNotFound
	{
		// Builds the key used for tradable lookup. An option gives root, security type, maturity
		// month-year, day, P or C (PutOrCall 0 is P) and the strike as a Double, so 1500 appends
		// as 1500.0. A future gives root, type and month-year, and other types give the root
		// alone. A non-strategy report without a maturity month-year throws FieldNotFound.
		String rootSymbol = executionReport.getSymbol().getValue(); //return the base asset symbol
		String secType = executionReport.getSecurityType().getValue(); //return the security type
		if (!executionReport.getSecurityType().equals(QuickFixConstants.STRATEGY_SECURITY_TYPE))
		{
			String yearMonth = executionReport.getMaturityMonthYear().getValue(); //return the maturity month and year
			if (executionReport.getSecurityType().equals(QuickFixConstants.OPTION_SECURITY_TYPE))
			{
				String day=executionReport.getMaturityDay().getValue();
				String optType = executionReport.getPutOrCall().getValue() == 0 ? "P" : "C";
				Double strike = executionReport.getStrikePrice().getValue();
				return rootSymbol + secType + yearMonth + day + optType + strike;

			}
			else if(executionReport.getSecurityType().equals(QuickFixConstants.FUTURE_SECURITY_TYPE))
			{
				return rootSymbol+secType+yearMonth;
			}
		}
		return rootSymbol;
	}

	protected float calcAvgPrice(ExecutionReport executionReport, OMSAccount omsAccount, String orderId, String userRef, float lastQty, int cumulativeExecutedAmount, boolean singleLegSpread)
			throws FieldNotFound
	{
		// Zero filled returns 0 before any division, and a single leg returns its last price
		// directly. Otherwise the prior average comes from the order by ID, then the
		// pending-cancel order, then the order replaced by the sent order with this user
		// reference; if none is found it is 0.
		if (cumulativeExecutedAmount == 0)
			return 0;
		float origFillPrice = 0;
		float origFillAmount = cumulativeExecutedAmount - lastQty;
		float lastDealPrice = executionReport.isSetLastPx() ? (float) executionReport.getLastPx().getValue() : 0;
		if (singleLegSpread)
			return lastDealPrice;

		Order openOrder = omsAccount.getOrderRegistry().getOrderByID(orderId);

		if (openOrder != null)
			origFillPrice = openOrder.getAverageFillPrice();
		else
		{
			Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
			if (deletePendingOrder != null)
				origFillPrice = deletePendingOrder.getAverageFillPrice();
			else
			{
				Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
				if (sentOrder != null && sentOrder.orderToReplace != null)
					origFillPrice = sentOrder.orderToReplace.getAverageFillPrice();
			}
		}

		// Weighted average over the previous fills plus this fill: a prior average of 100 on 4
		// shares plus 2 at 103 with 6 filled gives (400 + 206) / 6 = 101. Equal prices return the
		// prior average unchanged.
		return (origFillPrice == lastDealPrice) ? origFillPrice : (origFillPrice * origFillAmount + lastDealPrice * lastQty) / cumulativeExecutedAmount;
	}

}

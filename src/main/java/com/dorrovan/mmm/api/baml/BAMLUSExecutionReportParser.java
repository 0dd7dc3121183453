/*
 * Builds orders from US execution reports with its own order construction. It resolves the
 * tradable and OMS account, then derives a running average fill price from the order already in
 * that account's registry. Every order is created as a limit order whose amount is the unfilled
 * remainder. A delete is requested unless ClOrdID equals OrigClOrdID, and updates that leave
 * nothing unfilled remove the order under OrigClOrdID. Time in force maps onto execution types,
 * falling back to LMT.
 */
package com.dorrovan.mmm.api.baml;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42ExecutionReportParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.field.Side;
import quickfix.field.TimeInForce;
import quickfix.fix42.ExecutionReport;

public class BAMLUSExecutionReportParser extends Fix42ExecutionReportParser {

	private static final Logger log = Logger.getLogger(BAMLUSExecutionReportParser.class);

	public BAMLUSExecutionReportParser(JpOms oms) {
		super(oms);
	}

	@Override
	protected Order parseOrder(ExecutionReport executionReport) throws FieldNotFound {
		String orderId = getOrderId(executionReport);
		int orderQuantity = (int) Math.round(executionReport.getOrderQty().getValue());

		// getting the tradable
		String symbol = getInstrumentSymbol(executionReport);
		Tradable tradable = retrieveTradable(symbol);
		if (tradable == null) {
			// Only when no tradable is registered at all is the report handed to tryToParseLater;
			// null is returned now in either case.
			if (!oms.isAnyTradableRegistered()) {
				tryToParseLater(executionReport);
			}
			log.error("Could not find tradable for symbol " + symbol);
			return null;
		}

		// getting the account
		String account = getAccountNum(executionReport);
		OMSAccount omsAccount = oms.getAccount(account);
		if (omsAccount == null) {
			log.error("Could not find account for " + account);
			return null;
		}

		// executed amount and avg. price
		int cumulativeExecutedAmount = (int) Math.round(executionReport.getCumQty().getValue());
		// LastShares is optional. Counting it as zero makes calcAvgPrice return the earlier
		// average unchanged.
		int lastShares = (int) Math.round(executionReport.isSetLastShares() ? executionReport.getLastShares().getValue() : 0.);
		// Skipping calcAvgPrice when nothing is filled avoids dividing by a zero cumulative
		// quantity.
		float avgPrice = cumulativeExecutedAmount > 0 ? calcAvgPrice(executionReport, omsAccount, orderId, lastShares, cumulativeExecutedAmount) : 0;

		BuySell buySell = executionReport.getSide().getValue() == Side.BUY ? BuySell.buy : BuySell.sell;
		OrderStatus status = getOrderStatus(executionReport);
		String userRef = getUserRef(executionReport, status);
		float price = executionReport.isSetPrice() ? getPrice(executionReport, tradable) : getDefaultPrice(executionReport);

		ExecutionType executionType = getExecutionType(executionReport);
		OrderType orderType = OrderType.LMT;	

		// amount - the remaining only
		int amount = orderQuantity - cumulativeExecutedAmount;
		// The creation time is the local receive time, not a time taken from the report.
		Order order = new Order(orderId, tradable, System.currentTimeMillis(), amount, price, status, buySell, omsAccount.getAccount(), executionType, userRef, orderType, orderQuantity,
				cumulativeExecutedAmount, avgPrice);
		order.orderExt = omsAccount;

		return order;
	}

	@Override
	protected boolean shouldSendDeleteOnUpdate(ExecutionReport executionReport) throws FieldNotFound {
		// This defaults to true when either ClOrdID or OrigClOrdID is missing. With both present,
		// a delete is needed only when they differ.
		boolean shouldSendDelete = true;
		if (executionReport.isSetClOrdID() && executionReport.isSetOrigClOrdID()) {
			shouldSendDelete = !executionReport.getClOrdID().getValue().equals(executionReport.getOrigClOrdID().getValue());
		}
		return shouldSendDelete;
	}

	@Override
	protected void handleFillOnUpdate(Order order, ExecutionReport executionReport) throws FieldNotFound {
		// A zero remaining amount means fully filled. OrigClOrdID must then be set, or
		// getOrigClOrdID throws FieldNotFound.
		if (order.getAmount() == 0) {
			oms.removeOrder(executionReport.getOrigClOrdID().getValue());
		}
	}

	@Override
	protected Tradable retrieveTradable(String symbol) {
		Tradable tradable = super.retrieveTradable(symbol);
		// Fallback when the base lookup misses: it scans every stock for one whose provider symbol
		// equals the requested one, then registers it so later lookups succeed in the base path.
		// It returns the first match, or null when there is none or no stock market.
		if (tradable == null) {
			StockMarket stockMarket = oms.getFeedHandler().getMarketsManager().getStockMarket();
			if (stockMarket != null) {
				for (Stock stock : stockMarket.getAllTradables()) {
					String stockSymbol = oms.symbolProvider.getSymbol(stock);
					if (symbol.equals(stockSymbol)) {
						oms.registerTradable(stockSymbol, stock);
						return stock;
					}
				}
			}
		}
		return tradable;
	}

	/**
	 * Weighted average of prior fills and the latest fill. For example, CumQty 300 and LastShares
	 * 100 at LastPx 10.5 over a prior average of 10.0 give (10.0*200 + 10.5*100)/300 ≈ 10.167. The
	 * prior average comes from the open order, else a pending-cancel order, else 0. The caller
	 * must pass a positive cumulativeExecutedAmount.
	 */
	protected float calcAvgPrice(ExecutionReport executionReport, OMSAccount omsAccount, String orderId, float lastQty, int cumulativeExecutedAmount) throws FieldNotFound {
		float origFillPrice = 0;
		float origFillAmount = cumulativeExecutedAmount - lastQty;

		float lastDealPrice = executionReport.isSetLastPx() ? (float) executionReport.getLastPx().getValue() : 0;
		Order openOrder = omsAccount.getOrderRegistry().getOrderByID(orderId);
		Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
		if (openOrder != null) {
			origFillPrice = openOrder.getAverageFillPrice();
		} else if (deletePendingOrder != null) {
			origFillPrice = deletePendingOrder.getAverageFillPrice();
		}
		return (origFillPrice * origFillAmount + lastDealPrice * lastQty) / (cumulativeExecutedAmount);
	}

	@Override
	protected ExecutionType getExecutionType(ExecutionReport executionReport) throws FieldNotFound {
		// The blank value is only what the log shows when tag 59 is absent.
		char value = ' ';
		if (executionReport.isSetField(59)) {
			value = executionReport.getTimeInForce().getValue();
			switch (value) {
			case TimeInForce.DAY:
				return ExecutionType.LMT;
			case TimeInForce.FILL_OR_KILL:
				return ExecutionType.FOK;
			case TimeInForce.GOOD_TILL_CANCEL:
				return ExecutionType.GTC;
			case TimeInForce.IMMEDIATE_OR_CANCEL:
				return ExecutionType.IOC;
			case TimeInForce.AT_THE_CLOSE:
				// Both DAY and AT_THE_CLOSE map to LMT, as does any value not matched here.
				return ExecutionType.LMT;

			}

		}
		log.info("Received unknown time in force (" + value + "), using LMT as default");
		return ExecutionType.LMT;
	}

}

/*
 * Builds QuickFIX FIX 4.2 new-order, cancel, cancel/replace and resend messages for a US order
 * session. getExchange chooses the destination: mid orders always go to ARCA, and other orders go
 * to their IDStockExt's BAML exchange when there is one, otherwise ARCA. newOrder and replace both
 * add MaxFloor for large iceberg amounts, ExecInst "M" for mid orders, and three trading-session
 * entries for ARCA. The destination is computed again for each replace rather than stored.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dalrolio.capital.model.enums.BAMLUSExchange;
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;

import java.math.BigDecimal;

import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.BeginSeqNo;
import quickfix.field.ClOrdID;
import quickfix.field.EndSeqNo;
import quickfix.field.ExDestination;
import quickfix.field.ExecInst;
import quickfix.field.MaxFloor;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.Price;
import quickfix.field.Rule80A;
import quickfix.field.SecurityID;
import quickfix.field.Symbol;
import quickfix.field.TimeInForce;
import quickfix.field.TradingSessionID;
import quickfix.field.TransactTime;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;
import quickfix.fix42.ResendRequest;

public class FixProtocolBAMLUS extends AbstractNewOrderOnlyFixProtocol {
	@Override
	public String[] getVersionStrings() {
		return new String[] { "BAMLUS" };
	}

	@Override
	public Message newOrder(Order order) {
		NewOrderSingle newOrderSingle = new NewOrderSingle();

		String account = order.getAccount().getAccountNumber();
		newOrderSingle.setField(new Account(account));
		newOrderSingle.setField(new ClOrdID(order.getUserReference()));

		String ticker = getSymbolStr(order);
		newOrderSingle.set(new Symbol(ticker));
		newOrderSingle.set(new SecurityID(ticker));

		String exchange = getExchange(order);
		newOrderSingle.setField(new ExDestination(exchange));
		newOrderSingle.setField(getSide(order));
		newOrderSingle.setField(new TransactTime());
		newOrderSingle.set(getQuantity(order.getAmount()));
		newOrderSingle.setField(getOrdType(order));

		// A price field is always sent; market orders send 0, which getPrice formats as "0.0000".
		float price = order.getOrderType() != OrderType.MARKET ? order.getPrice() : 0;
		newOrderSingle.setField(getPrice(price));

		// MaxFloor is set only when the iceberg amount is above the order amount. For example, an
		// amount of 100 with an iceberg of 500 sends MaxFloor 500, while an iceberg of 50 sends
		// none.
		if (order.getIcebergAmount() > 0 && order.getIcebergAmount() > order.getAmount()) {
			newOrderSingle.setField(new MaxFloor(order.getIcebergAmount()));
		}

		if (order.isMidOrder) {
			newOrderSingle.setField(new ExecInst("M"));
		}

		if (exchange.equals(BAMLUSExchange.ARCA.name())) {
			// default to 3 trading sessions for arca orders
			NewOrderSingle.NoTradingSessions tradingSessions = new NewOrderSingle.NoTradingSessions();
			// QuickFIX/J's addGroup stores a copy of the group, so reusing one group object and
			// changing its TradingSessionID between calls gives three entries: P1, P2 and P3.
			tradingSessions.set(new TradingSessionID("P1"));
			newOrderSingle.addGroup(tradingSessions);

			tradingSessions.set(new TradingSessionID("P2"));
			newOrderSingle.addGroup(tradingSessions);

			tradingSessions.set(new TradingSessionID("P3"));
			newOrderSingle.addGroup(tradingSessions);
		}

		newOrderSingle.setField(getTimeInForce(order));
		newOrderSingle.setField(new Rule80A('A')); // Agency

		return newOrderSingle;
	}

	/**
	 * Mid orders skip the lookup and stay on ARCA. Non-mid orders whose ext is not an IDStockExt
	 * also default to ARCA.
	 */
	private String getExchange(Order order) {
		String exchange = BAMLUSExchange.ARCA.name();
		if (!order.isMidOrder) {
			TradableExt tradableExt = order.getTradable().ext;
			if (tradableExt instanceof IDStockExt) {
				exchange = ((IDStockExt) tradableExt).getBAMLExchange().name();
			}
		}
		return exchange;
	}

	@Override
	protected OrdType getOrdType(Order order) {
		switch (order.getOrderType()) {
		case LMT:
			return QuickFixConstants.LIMIT_ORDER_TYPE;
		case MARKET:
			return QuickFixConstants.MARKET_ORDER_TYPE;
		default:
			return QuickFixConstants.LIMIT_ORDER_TYPE;
		}
	}

	/**
	 * The MARKET check comes first, so a market order gets closing time in force whatever its
	 * execution type.
	 */
	@Override
	protected TimeInForce getTimeInForce(Order order) {
		// Market orders are sent with closing time in force
		if (order.getOrderType().equals(OrderType.MARKET))
			return QuickFixConstants.CLOSING_TIME_IN_FORCE;

		switch (order.getExecutionType()) {
		case LMT:
			// If not executed during the trading day, the order expires at end of day
			return QuickFixConstants.DAY_TIME_IN_FORCE;
		case IOC:
			// Execute what is possible immediately, cancel the rest
			return QuickFixConstants.IOC_TIME_IN_FORCE;
		case FOK:
			// Execute the whole order immediately, or cancel it as a whole
			return QuickFixConstants.FOK_TIME_IN_FORCE;
		case GTC:
			// Order valid until cancelled
			return QuickFixConstants.GTC_TIME_IN_FORCE;
		}
		// Execution types other than the four handled above reach this exception, so the order
		// cannot be built.
		throw new FixFeedException("Can't resolve TimeInForce for Execution Type: " + order.getExecutionType());
	}

	@Override
	public Message requestResend() {
		return new ResendRequest(new BeginSeqNo(1), new EndSeqNo(0));
	}

	@Override
	public Message cancel(final Order order, final OMSAccount account) {
		// Cancel sends only ids, symbol, IDSource, side and time. It has no Account, quantity,
		// price or destination.
		OrderCancelRequest orderCancelRequest = new OrderCancelRequest();
		orderCancelRequest.setField(new OrigClOrdID(order.getUserReference()));
		orderCancelRequest.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));

		String ticker = getSymbolStr(order);
		orderCancelRequest.set(new Symbol(ticker));
		orderCancelRequest.set(new SecurityID(ticker));
		orderCancelRequest.set(symbolProvider.getSymbolSource());

		orderCancelRequest.setField(getSide(order));

		orderCancelRequest.setField(new TransactTime());

		return orderCancelRequest;
	}

	@Override
	public Message replace(final Order order, final OrderUpdateDetails orderUpdateDetails) {
		OrderCancelReplaceRequest orderReplaceRequest = new OrderCancelReplaceRequest();

		String account = order.getAccount().getAccountNumber();
		orderReplaceRequest.setField(new Account(account));
		orderReplaceRequest.setField(new OrigClOrdID(order.getUserReference()));
		orderReplaceRequest.setField(new ClOrdID(orderUpdateDetails.getUserRef()));

		String symbol = getSymbolStr(order);

		orderReplaceRequest.set(new Symbol(symbol));
		orderReplaceRequest.set(new SecurityID(symbol));

		orderReplaceRequest.set(getSide(order));
		orderReplaceRequest.set(new TransactTime());
		orderReplaceRequest.set(getOrdType(order));

		// The quantity is the updated amount plus the filled amount. For example, an update to 30
		// with 20 filled sends 50.
		orderReplaceRequest.setField(new OrderQty(orderUpdateDetails.getAmount() + order.getFillAmount()));
		orderReplaceRequest.setField(getPrice(orderUpdateDetails.getPrice()));

		if (order.getIcebergAmount() > 0 && order.getIcebergAmount() > order.getAmount()) {
			orderReplaceRequest.setField(new MaxFloor(order.getIcebergAmount()));
		}
		if (order.isMidOrder) {
			orderReplaceRequest.setField(new ExecInst("M"));
		}
		// The destination is recomputed here only to decide on the ARCA sessions. Replace itself
		// sends no ExDestination, TimeInForce or Rule80A.
		if (getExchange(order).equals(BAMLUSExchange.ARCA.name())) {
			OrderCancelReplaceRequest.NoTradingSessions tradingSessions = new OrderCancelReplaceRequest.NoTradingSessions();
			tradingSessions.set(new TradingSessionID("P1"));
			orderReplaceRequest.addGroup(tradingSessions);

			tradingSessions.set(new TradingSessionID("P2"));
			orderReplaceRequest.addGroup(tradingSessions);

			tradingSessions.set(new TradingSessionID("P3"));
			orderReplaceRequest.addGroup(tradingSessions);
		}

		return orderReplaceRequest;
	}

	/**
	 * toPlainString avoids exponent notation. For example, 10.5 becomes "10.5000".
	 */
	@Override
	protected StringField getPrice(float price) {
		// Price is rounded half up to four decimal places before it is sent.
		return new StringField(Price.FIELD, BigDecimal.valueOf(price).setScale(4, BigDecimal.ROUND_HALF_UP).toPlainString());
	}

	private String getSymbolStr(Order order) {
		return symbolProvider.getSymbol(order.getTradable());
	}

}

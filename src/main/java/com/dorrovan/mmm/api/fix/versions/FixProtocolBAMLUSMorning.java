/*
 * Builds FIX 4.2 messages for the "BAMLUSMorning" version string: new orders, cancels,
 * cancel/replace requests and a resend request. newOrder and replace take the symbol from the
 * inherited symbolProvider and the destination from getExchange. Both add three trading-session
 * groups when that destination equals the ARCA constant's name. Prices go out as text at four
 * decimal places, and the currency depends on what kind of tradable is traded. getOrdType and
 * getTimeInForce override inherited hooks that newOrder calls; replace calls only getOrdType.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableExt;
import com.dalrolio.capital.model.enums.BAMLUSExchange;
import com.dalrolio.capital.model.enums.Currency;
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;

import java.math.BigDecimal;
import java.math.RoundingMode;

import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.BeginSeqNo;
import quickfix.field.ClOrdID;
import quickfix.field.EndSeqNo;
import quickfix.field.ExDestination;
import quickfix.field.ExecInst;
import quickfix.field.HandlInst;
import quickfix.field.MaxFloor;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.Price;
import quickfix.field.Rule80A;
import quickfix.field.Symbol;
import quickfix.field.TimeInForce;
import quickfix.field.TradingSessionID;
import quickfix.field.TransactTime;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;
import quickfix.fix42.ResendRequest;

public class FixProtocolBAMLUSMorning extends AbstractNewOrderOnlyFixProtocol {

	@Override
	public String[] getVersionStrings() {
		return new String[] {"BAMLUSMorning"};
	}

	@Override
	public Message newOrder(Order order) {
		NewOrderSingle message = new NewOrderSingle();
		String accountNumber = order.getAccount().getAccountNumber();
		message.setField(new Account(accountNumber));
		message.setField(new ClOrdID(order.getUserReference()));
		String symbol = getSymbolStr(order);
		message.set(new Symbol(symbol));
		String exchange = getExchange(order);
		message.setField(new ExDestination(exchange));
		message.setField(getSide(order));
		message.setField(new TransactTime());
		message.set(getQuantity(order.getAmount()));
		message.setField(getOrdType(order));
		message.setField(getCurrency(order.getTradable()));
		message.setField(new HandlInst('1'));
		// Market orders use a reference price of zero, so the Price field is set on every new
		// order; a market order therefore carries "0.0000".
		float referencePrice = (order.getOrderType() == OrderType.MARKET) ? 0 : order.getPrice();
		StringField price = getPrice(referencePrice);
		message.setField(price);

		// The groups are added only when the morning tag returned by getExchange equals the enum
		// constant's name. One group object is reused, with its TradingSessionID overwritten
		// before each addGroup call, in the order P1, P2, P3.
		if (exchange.equals(BAMLUSExchange.ARCA.name())) {
			NewOrderSingle.NoTradingSessions tradingSessions = new NewOrderSingle.NoTradingSessions();
			tradingSessions.set(new TradingSessionID("P1"));
			message.addGroup(tradingSessions);

			tradingSessions.set(new TradingSessionID("P2"));
			message.addGroup(tradingSessions);

			tradingSessions.set(new TradingSessionID("P3"));
			message.addGroup(tradingSessions);
		}

		// getTimeInForce is called after most fields are set, so an execution type it cannot
		// resolve throws out of newOrder and no message is returned.
		message.setField(getTimeInForce(order));
		message.setField(new Rule80A('A'));
		return message;
	}

	/**
	 * Defaults to ARCA's morning tag and uses the tradable's own exchange only when its ext is an
	 * IDStockExt. A null ext fails the instanceof check, so it also falls back to ARCA.
	 */
	private String getExchange(Order order) {
		String exchange = BAMLUSExchange.ARCA.getMorningTag();
		TradableExt ext = order.getTradable().ext;
		if(ext instanceof IDStockExt){
			exchange = ((IDStockExt) ext).getBAMLExchange().getMorningTag();
		}
		return exchange;
	}

	/**
	 * Every order type except MARKET, including unknown ones, maps to limit, so this never throws,
	 * unlike getTimeInForce.
	 */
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
	 * Market orders always get the closing time-in-force, whatever their execution type. For other
	 * orders, execution type LMT maps to day, IOC, FOK and GTC map to their own values, and any
	 * other type throws FixFeedException.
	 */
	@Override
	protected TimeInForce getTimeInForce(Order order) {
		if (order.getOrderType().equals(OrderType.MARKET)) {
			return QuickFixConstants.CLOSING_TIME_IN_FORCE;
		}
		switch (order.getExecutionType()) {
		case LMT:
			return QuickFixConstants.DAY_TIME_IN_FORCE;
		case IOC:
			return QuickFixConstants.IOC_TIME_IN_FORCE;
		case FOK:
			return QuickFixConstants.FOK_TIME_IN_FORCE;
		case GTC:
			return QuickFixConstants.GTC_TIME_IN_FORCE;
		default:
			throw new FixFeedException("Can't resolve TimeInForce for Execution Type: " + order.getExecutionType());
		}
	}

	@Override
	public Message requestResend() {
		// In FIX 4.2 an EndSeqNo of 0 means no upper bound, so this asks for every message from
		// sequence number 1 onward.
		return new ResendRequest(new BeginSeqNo(1), new EndSeqNo(0));
	}

	@Override
	public Message cancel(Order order, OMSAccount account) {
		OrderCancelRequest message = new OrderCancelRequest();

		message.setField(new OrigClOrdID(order.getUserReference()));
		message.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));
		String symbol = getSymbolStr(order);
		message.set(new Symbol(symbol));
		message.setField(getSide(order));
		message.setField(new TransactTime());

		return message;
	}

	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();
		String accountNumber = order.getAccount().getAccountNumber();
		message.setField(new Account(accountNumber));
		message.setField(new OrigClOrdID(order.getUserReference()));
		message.setField(new ClOrdID(details.getUserRef()));
		String symbol = getSymbolStr(order);
		message.set(new Symbol(symbol));
		String exchange = getExchange(order);
		message.setField(new ExDestination(exchange));
		message.set(getSide(order));
		message.set(new TransactTime());
		message.set(getOrdType(order));
		// The quantity sent is the new amount plus what has already filled; for example, amount
		// 300 with 200 filled sends OrderQty 500. The price comes from details, not from the
		// order. Unlike newOrder, replace sets no TimeInForce, HandlInst or Rule80A.
		message.setField(new OrderQty(details.getAmount() + order.getFillAmount()));
		message.setField(getPrice(details.getPrice()));
		message.setField(getCurrency(order.getTradable()));
		// MaxFloor is sent only when the iceberg amount is positive and larger than the order
		// amount. For example, iceberg 500 with amount 300 sends MaxFloor 500, while iceberg 200
		// with amount 300 sends nothing.
		if ((order.getIcebergAmount() > 0) && (order.getIcebergAmount() > order.getAmount())) {
			message.setField(new MaxFloor(order.getIcebergAmount()));
		}
		// ExecInst 'M' is added only on replace; newOrder does not check isMidOrder.
		if (order.isMidOrder) {
			message.setField(new ExecInst(String.valueOf('M')));
		}
		if (getExchange(order).equals(BAMLUSExchange.ARCA.name())) {
			OrderCancelReplaceRequest.NoTradingSessions tradingSessions = new OrderCancelReplaceRequest.NoTradingSessions();
			tradingSessions.set(new TradingSessionID("P1"));
			message.addGroup(tradingSessions);

			tradingSessions.set(new TradingSessionID("P2"));
			message.addGroup(tradingSessions);

			tradingSessions.set(new TradingSessionID("P3"));
			message.addGroup(tradingSessions);
		}
		return message;
	}

	@Override
	protected StringField getPrice(float price) {
		return new StringField(Price.FIELD, BigDecimal.valueOf(price).setScale(4, RoundingMode.HALF_UP).toPlainString());
	}

	private String getSymbolStr(Order order) {
		return symbolProvider.getSymbol(order.getTradable());
	}

	/**
	 * Starts from the exchange's main currency, then replaces it with the base asset's currency
	 * for options, futures and multi-leg tradables. The casts rely on each isX check matching the
	 * runtime type. The result is sent as the currency's Bloomberg name.
	 */
	private StringField getCurrency(Tradable tradable) {
		Currency currency = tradable.getExchange().mainCurrency;
		if(tradable.isOption()){
			currency = ((StockOption)tradable).getBaseAsset().getCurrency();
		} else if (tradable.isFuture()) {
			currency = ((Future)tradable).getBaseAsset().getCurrency();
		} else if (tradable.isMultiLeg()) {
			currency = ((MultiLeg)tradable).getBaseAsset().getCurrency();
		} else if (tradable.isStock()) {
			// a stock's own currency, when set, overrides the exchange currency
			Currency stockCurrency = ((Stock)tradable).getCurrency();
			if (stockCurrency != null) {
				currency = stockCurrency;
			}
		}
		return new quickfix.field.Currency(currency.getBloombergName());
	}
}

/*
 * Builds QuickFIX FIX 4.2 messages for an order session: new orders, cancels, cancel/replace
 * requests and resend requests, all made from an Order and its Tradable. newOrder, cancel and
 * replace follow the same path. They set the ids, then set Symbol and SecurityID from
 * symbolProvider. Options and futures also get maturity and security-type fields, and multi-leg
 * tradables get a security type. In newOrder and replace a swap stock's account is swapped for its
 * mapped swap account and tagged "SWP". init loads the swap accounts only when the global
 * swap-account property is on. When the base class's deliverToCompID is set, it is added to each
 * of these three messages.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.api.baml.BAMLSwapAccountUtil;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.oe.FixOrderExecutor;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.math.BigDecimal;

import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.BeginSeqNo;
import quickfix.field.ClOrdID;
import quickfix.field.EndSeqNo;
import quickfix.field.ExDestination;
import quickfix.field.IDSource;
import quickfix.field.MaturityMonthYear;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PositionEffect;
import quickfix.field.Price;
import quickfix.field.PutOrCall;
import quickfix.field.SecurityID;
import quickfix.field.StrikePrice;
import quickfix.field.Symbol;
import quickfix.field.Text;
import quickfix.field.TransactTime;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;
import quickfix.fix42.ResendRequest;

public class FixProtocolBAML extends AbstractNewOrderOnlyFixProtocol {
	@Override
	public String[] getVersionStrings() {
		return new String[] { "BAML" };
	}

	@Override
	public void init(JpOms oms, FixOrderExecutor fixOrdersExecutor) {
		super.init(oms, fixOrdersExecutor);
		// super.init runs first so the base-class setup is done before the swap accounts are
		// loaded.
		if (GlobalProperties.getInstance().useSwapAccount())
			BAMLSwapAccountUtil.initSwapAccounts();
	}

	@Override
	public Message newOrder(Order order) {
		NewOrderSingle newOrderSingle = new NewOrderSingle();

		// The order's own account is the default; only a stock that BAMLSwapAccountUtil marks as a
		// swap stock has it replaced. The isStock check comes before the cast to Stock, so other
		// tradables never reach the cast.
		String account = order.getAccount().getAccountNumber();
		if (order.getTradable().isStock()) {
			Stock stock = (Stock) order.getTradable();
			if (BAMLSwapAccountUtil.isSwapStock(stock)) {
				account = BAMLSwapAccountUtil.getSwapAccount(account);
				newOrderSingle.setField(new Text("SWP"));
			}
		}

		newOrderSingle.setField(new Account(account));
		newOrderSingle.setField(new ClOrdID(order.getUserReference()));
		newOrderSingle.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);

		String ticker = getSymbolStr(order);
		newOrderSingle.set(new Symbol(ticker));
		// Symbol and SecurityID carry the same provider string, and the provider's IDSource says
		// how the receiver should read it.
		newOrderSingle.set(new SecurityID(ticker));
		newOrderSingle.set(symbolProvider.getSymbolSource());

		newOrderSingle.setField(getExchange(order));
		newOrderSingle.setField(getSide(order));
		newOrderSingle.setField(new TransactTime());
		newOrderSingle.set(getQuantity(order.getAmount()));
		newOrderSingle.setField(getOrdType(order));
		// Market orders carry no Price or Currency. Every other order type gets both, including
		// types that getOrdType maps to limit.
		if (order.getOrderType() != OrderType.MARKET) {
			newOrderSingle.setField(getPrice(order.getPrice()));
			newOrderSingle.setField(getCurrency(order.getTradable()));
		}

		newOrderSingle.setField(getTimeInForce(order));

		OptionMonthSettings monthSettings;
		boolean isOption = order.getTradable().isOption();
		boolean isFuture = order.getTradable().isFuture();

		if (isOption || isFuture) {
			if (isOption) {
				StockOption option = (StockOption) order.getTradable();
				monthSettings = option.getStrikeGroup().getMonthSettings();
				newOrderSingle.setField(QuickFixConstants.OPTION_SECURITY_TYPE);
				newOrderSingle.setField(new StrikePrice(option.getStrikeValue()));
				// PutOrCall is 1 for a call and 0 for a put.
				newOrderSingle.setField(new PutOrCall(option.isCall() ? 1 : 0));
			} else {
				monthSettings = ((Future) order.getTradable()).getMonthSettings();
				newOrderSingle.setField(QuickFixConstants.FUTURE_SECURITY_TYPE);
			}

			// The maturity is the parsed year followed directly by the month's jpMonthIndex.
			// Because the year is parsed as an int, leading zeros are dropped, so "07" becomes
			// "7". A non-numeric year throws NumberFormatException.
			Month month = Month.fromString(monthSettings.getMonth());
			int year = Integer.parseInt(monthSettings.getYear());
			newOrderSingle.setField(new MaturityMonthYear(String.valueOf(year) + month.jpMonthIndex));

			// PositionEffect 'O' is sent only when sendPositionEffect matches the tradable's
			// exchange.
			if (sendPositionEffect(order))
				newOrderSingle.setField(new PositionEffect('O'));
		} else if (order.getTradable().isMultiLeg()) {
			newOrderSingle.setField(QuickFixConstants.MLEG_SECURITY_TYPE);
			if (sendPositionEffect(order))
				newOrderSingle.setField(new PositionEffect('O'));
		}

		// HandlInst from getHandlInst is added only when deliverToCompID is set.
		if (deliverToCompID != null) {
			newOrderSingle.setField(deliverToCompID);
			newOrderSingle.setField(getHandlInst(order));
		}

		return newOrderSingle;
	}

	/**
	 * Picks the ExDestination code. When the base-asset-extension property is on and the tradable
	 * is a stock with a base asset, the code is the base asset's index exchange symbol. Otherwise
	 * it is the tradable's own exchange symbol, with overrides for Euronext and SIX.
	 */
	private ExDestination getExchange(Order order) {
		String exchange;
		if (GlobalProperties.getInstance().getStocksExchangeFromBaseAssetExtension() && order.getTradable().isStock()
				&& Tradable.getBaseAssetByTradable(order.getTradable()) != null) {
			exchange = Tradable.getBaseAssetByTradable(order.getTradable()).getIndexExchange().reutersExchangeSymbol;
		} else {
			exchange = order.getTradable().getExchange().reutersExchangeSymbol;

			if (order.getTradable().getExchange() == Exchange.Euronext) {
				BaseAsset baseAsset = Tradable.getBaseAssetByTradable(order.getTradable());
				// On Euronext only the AEX and CAC base assets are remapped; any other base asset
				// keeps the exchange's symbol.
				if (baseAsset == TABaseAsset.AEX)
					exchange = "E"; // AEX EXCHANGE
				else if (baseAsset == TABaseAsset.CAC)
					exchange = "p"; // CAC EXCHANGE - PARIS
			} else if (order.getTradable().getExchange() == Exchange.SIX) {
				// Only these two string IDs are sent to "S" on SIX; every other SIX tradable keeps
				// the exchange's symbol.
				if (order.getTradable().getStringID().equals("E:UBSNE")
						|| order.getTradable().getStringID().equals("E:CSGN1"))
					exchange = "S"; // SIX ONLY
			}
		}
		return new ExDestination(exchange);
	}

	/**
	 * Only MARKET maps to a market order; LMT and every other order type are sent as limit orders.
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

	@Override
	public Message requestResend() {
		// In FIX 4.2 an EndSeqNo of 0 means no upper bound, so this asks for every message from
		// sequence number 1 onward.
		return new ResendRequest(new BeginSeqNo(1), new EndSeqNo(0));
	}

	@Override
	public Message cancel(final Order order, final OMSAccount account) {
		OrderCancelRequest orderCancelRequest = new OrderCancelRequest();
		orderCancelRequest.setField(new OrigClOrdID(order.getUserReference()));
		// A cancel needs a fresh ClOrdID from the account's executor. OrigClOrdID points back at
		// the order's current user reference.
		orderCancelRequest.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));

		String ticker = getSymbolStr(order);
		orderCancelRequest.set(new Symbol(ticker));
		orderCancelRequest.set(new SecurityID(ticker));
		orderCancelRequest.set(symbolProvider.getSymbolSource());

		orderCancelRequest.setField(getSide(order));

		orderCancelRequest.setField(new TransactTime());

		OptionMonthSettings monthSettings;
		boolean isOption = order.getTradable().isOption();
		boolean isFuture = order.getTradable().isFuture();

		// Cancel adds no Account, ExDestination, Currency or PositionEffect. Only derivatives and
		// multi-leg orders get security-type details and an OrderQty.
		if (isOption || isFuture) {
			if (isOption) {
				StockOption option = (StockOption) order.getTradable();
				monthSettings = option.getStrikeGroup().getMonthSettings();
				orderCancelRequest.setField(QuickFixConstants.OPTION_SECURITY_TYPE);
				orderCancelRequest.setField(new StrikePrice(option.getStrikeValue()));
				orderCancelRequest.setField(new PutOrCall(option.isCall() ? 1 : 0));
			} else {
				monthSettings = ((Future) order.getTradable()).getMonthSettings();
				orderCancelRequest.setField(QuickFixConstants.FUTURE_SECURITY_TYPE);
			}

			Month month = Month.fromString(monthSettings.getMonth());
			int year = Integer.parseInt(monthSettings.getYear());
			orderCancelRequest.setField(new MaturityMonthYear(String.valueOf(year) + month.jpMonthIndex));

			// OrderQty is the sum of getAmount and getFillAmount. For example, 60 and 40 give 100.
			orderCancelRequest.setField(new OrderQty(order.getAmount() + order.getFillAmount()));
		} else if (order.getTradable().isMultiLeg()) {
			orderCancelRequest.setField(QuickFixConstants.MLEG_SECURITY_TYPE);
			orderCancelRequest.setField(new OrderQty(order.getAmount() + order.getFillAmount()));
		}

		if (deliverToCompID != null)
			orderCancelRequest.setField(deliverToCompID);

		return orderCancelRequest;
	}

	@Override
	public Message replace(final Order order, final OrderUpdateDetails orderUpdateDetails) {
		OrderCancelReplaceRequest orderReplaceRequest = new OrderCancelReplaceRequest();

		String account = order.getAccount().getAccountNumber();
		if (order.getTradable().isStock()) {
			Stock stock = (Stock) order.getTradable();
			if (BAMLSwapAccountUtil.isSwapStock(stock)) {
				account = BAMLSwapAccountUtil.getSwapAccount(account);
				orderReplaceRequest.setField(new Text("SWP"));
			}
		}

		orderReplaceRequest.setField(new Account(account));
		orderReplaceRequest.setField(new OrigClOrdID(order.getUserReference()));
		// The new ClOrdID comes from the update details; OrigClOrdID keeps the order's current
		// reference.
		orderReplaceRequest.setField(new ClOrdID(orderUpdateDetails.getUserRef()));
		orderReplaceRequest.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);

		String symbol = getSymbolStr(order);

		orderReplaceRequest.set(new Symbol(symbol));
		orderReplaceRequest.set(new SecurityID(symbol));
		IDSource symbolSource = symbolProvider.getSymbolSource();
		orderReplaceRequest.set(symbolSource);

		orderReplaceRequest.set(getSide(order));
		orderReplaceRequest.set(new TransactTime());
		orderReplaceRequest.set(getOrdType(order));

		// The quantity is the updated amount plus what has already filled. For example, an update
		// to 30 with 20 filled sends 50.
		orderReplaceRequest.setField(new OrderQty(orderUpdateDetails.getAmount() + order.getFillAmount()));
		// Unlike newOrder, replace always sends Price and Currency, whatever the order type.
		orderReplaceRequest.setField(getPrice(orderUpdateDetails.getPrice()));
		orderReplaceRequest.setField(getCurrency(order.getTradable()));

		OptionMonthSettings monthSettings;
		boolean isOption = order.getTradable().isOption();
		boolean isFuture = order.getTradable().isFuture();

		if (isOption || isFuture) {
			if (isOption) {
				StockOption option = (StockOption) order.getTradable();
				monthSettings = option.getStrikeGroup().getMonthSettings();
				orderReplaceRequest.setField(QuickFixConstants.OPTION_SECURITY_TYPE);
				orderReplaceRequest.setField(new StrikePrice(option.getStrikeValue()));
				orderReplaceRequest.setField(new PutOrCall(option.isCall() ? 1 : 0));
			} else {
				monthSettings = ((Future) order.getTradable()).getMonthSettings();
				orderReplaceRequest.setField(QuickFixConstants.FUTURE_SECURITY_TYPE);
			}

			Month month = Month.fromString(monthSettings.getMonth());
			int year = Integer.parseInt(monthSettings.getYear());
			orderReplaceRequest.setField(new MaturityMonthYear(String.valueOf(year) + month.jpMonthIndex));

			if (sendPositionEffect(order))
				orderReplaceRequest.setField(new PositionEffect('O'));
		} else if (order.getTradable().isMultiLeg()) {
			orderReplaceRequest.setField(QuickFixConstants.MLEG_SECURITY_TYPE);
			if (sendPositionEffect(order))
				orderReplaceRequest.setField(new PositionEffect('O'));
		}

		// ExDestination is added to a replace only when the provider's IDSource is the ISIN_CODE
		// constant, or when the tradable is on OSAKA.
		if (symbolSource == QuickFixConstants.ISIN_CODE || order.getTradable().getExchange() == Exchange.OSAKA)
			orderReplaceRequest.setField(getExchange(order));

		if (deliverToCompID != null)
			orderReplaceRequest.setField(deliverToCompID);

		return orderReplaceRequest;
	}

	/**
	 * True only for the Italy and OsloDeriv exchanges.
	 */
	private boolean sendPositionEffect(Order order) {
		return order.getTradable().getExchange() == Exchange.Italy
				|| order.getTradable().getExchange() == Exchange.OsloDeriv;
	}

	/**
	 * toPlainString keeps the value out of exponent notation. For example, 10.5 becomes "10.5000"
	 * and 0 becomes "0.0000".
	 */
	@Override
	protected StringField getPrice(float price) {
		// Price is rounded half up to four decimal places before it is sent.
		return new StringField(Price.FIELD, BigDecimal.valueOf(price).setScale(4, BigDecimal.ROUND_HALF_UP).toPlainString());
	}

	/**
	 * Starts from the exchange's main currency. Options, futures and multi-leg tradables use their
	 * base asset's currency. A stock with an IDStockExt base asset prefers that asset's currency
	 * extension and falls back to the asset's currency. Without one, the stock's own currency is
	 * used if it is non-null. The result is sent by its Bloomberg name.
	 */
	private StringField getCurrency(Tradable tradable) {
		Currency currency = tradable.getExchange().mainCurrency;

		if (tradable.isOption())
			currency = ((StockOption) tradable).getBaseAsset().getCurrency();
		else if (tradable.isFuture())
			currency = ((Future) tradable).getBaseAsset().getCurrency();
		else if (tradable.isMultiLeg())
			currency = ((MultiLeg) tradable).getBaseAsset().getCurrency();
		else if (tradable.isStock()) {
			boolean foundCurrency = false;
			if (tradable.ext instanceof IDStockExt) {
				IDStockExt idStockExt = (IDStockExt) tradable.ext;
				if (idStockExt.baseAsset != null) {
					if (idStockExt.baseAsset.getCurrencyExtension() != null)
						currency = idStockExt.baseAsset.getCurrencyExtension().currency.getCurrency();
					else
						currency = (idStockExt.baseAsset.getCurrency());
					foundCurrency = true;
				}
			}
			if (!foundCurrency) {
				Currency stCurrency = ((Stock) tradable).getCurrency();
				if (stCurrency != null)
					currency = stCurrency;
			}
		}

		return new quickfix.field.Currency(currency.getBloombergName());
	}

	/**
	 * Every message uses this one provider string for both Symbol and SecurityID.
	 */
	private String getSymbolStr(Order order) {
		return symbolProvider.getSymbol(order.getTradable());
	}

}

/*
 * Builds FIX messages for the "SOLA" version string: quote requests, new, replace and cancel
 * orders, a security definition request, and a FIX 4.3 mass status request for open orders. The
 * order builders share setInstrumentFields, which writes the tradable type, the strategy type or
 * option maturity day, and a symbol taken from base-asset or multi-leg extensions. A static
 * counter and generator produce quote-request and mass-status IDs for all instances. Orders always
 * go as limit orders with Rule80A 'F', and an open/close flag is derived from the tradable's
 * current position.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.api.mx.feedHandler.util.baseasset.MXBaseAssetExtension;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.userref.StandardUserRefGenerator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.joda.time.DateTime;

import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.MassStatusReqID;
import quickfix.field.MassStatusReqType;
import quickfix.field.MaturityDay;
import quickfix.field.MaturityMonthYear;
import quickfix.field.MaxShow;
import quickfix.field.OpenClose;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PutOrCall;
import quickfix.field.QuoteReqID;
import quickfix.field.Rule80A;
import quickfix.field.SecurityRequestType;
import quickfix.field.SecurityType;
import quickfix.field.StrikePrice;
import quickfix.field.Symbol;
import quickfix.field.TimeInForce;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;
import quickfix.fix42.QuoteRequest;
import quickfix.fix42.SecurityDefinitionRequest;
import quickfix.fix43.OrderMassStatusRequest;

public class FixProtocolSOLA extends AbstractFixProtocol {

	/**
	 * Static, so one Rule80A 'F' instance is set on every new order and replace.
	 */
	private static Rule80A rule80 = new Rule80A('F');

	@Override
	public String[] getVersionStrings() {
		return new String[] { "SOLA" };
	}

	@Override
	public Message quoteRequest(Tradable tradable, int amount) {
		QuoteRequest message = new QuoteRequest();

		message.setField(new QuoteReqID(generateNextQuoteRequestID()));

		QuoteRequest.NoRelatedSym group = new QuoteRequest.NoRelatedSym();

		group.set(getSecurityType(tradable));
		group.set(getSymbol(tradable));
		group.set(new OrderQty(amount));

		if (tradable.isOption()) {
			StockOption option = (StockOption) tradable;

			OptionMonthSettings monthSettings = option.getTradableIdentifier().getMonthSettings();
			Month month = Month.fromString(monthSettings.getMonth());
			int year = new DateTime(monthSettings.getExpirationDate()).getYear();
			Integer maturityDay = option.getTradableIdentifier().getMonthSettings().getExpirationDate().getDate();
			group.set(new MaturityMonthYear(String.valueOf(year) + month.jpMonthIndex));
			group.set(new MaturityDay(maturityDay.toString()));

			group.set(new StrikePrice(option.getStrikeValue()));
			group.set(new PutOrCall(option.isCall() ? 1 : 0));
		}

		message.addGroup(group);
		return message;
	}

	/**
	 * Static, so every instance draws from the same generator and counter.
	 */
	protected final static StandardUserRefGenerator userRefGenerator = new StandardUserRefGenerator();
	protected final static AtomicLong userReferenceCounter = new AtomicLong(0l);

	/**
	 * incrementAndGet gives each call a distinct counter value, starting at 1, even across
	 * threads. Quote requests and mass status requests share this sequence.
	 */
	private String generateNextQuoteRequestID() {
		return userRefGenerator.generate(userReferenceCounter.incrementAndGet());
	}

	@Override
	protected SecurityType getSecurityType(Tradable tradable) {
		// Multi-leg tradables are reported as a strategy; all others keep the superclass security
		// type.
		if (tradable.isMultiLeg()) {
			return QuickFixConstants.STRATEGY_SECURITY_TYPE;
		}
		return super.getSecurityType(tradable);
	}

	public FixProtocolSOLA() {
	}

	@Override
	public Message newOrder(Order order) {
		NewOrderSingle message = new NewOrderSingle();
		message.setField(new Account(order.getAccountString()));

		message.setField(new ClOrdID(order.getUserReference()));

		setInstrumentFields(message, order.getTradable());

		message.setField(new OrderQty(order.getAmount()));

		message.setField(getSide(order));

		OrdType ordType = getOrdType(order);
		message.setField(ordType);

		message.setField(getTimeInForce(order));

		message.setField(getTransactTime(order));

		message.setField(rule80);

		message.setField(getOpenClose(order));

		// Price is left out only when the order type equals the at-the-opening constant.
		if (!QuickFixConstants.AT_THE_OPENING_ORDER_TYPE.equals(ordType)) {
			message.setField(getPrice(order.getTradable(), order.getPrice()));
		}

		// The iceberg amount becomes MaxShow, which matches isIcebergSupported returning true.
		message.setField(new MaxShow(order.getIcebergAmount()));

		return message;
	}

	@Override
	protected OrdType getOrdType(Order order) {
		// Every order is sent as a limit order, whatever its own order type.
		return QuickFixConstants.LIMIT_ORDER_TYPE;
	}

	@Override
	protected TimeInForce getTimeInForce(Order order) {
		// LMT execution maps to while-connected; IOC, FOK and others defer to the superclass.
		if (ExecutionType.LMT.equals(order.getExecutionType())) {
			return QuickFixConstants.WHILE_CONNECTED_TIME_IN_FORCE;
		}
		return super.getTimeInForce(order);
	}

	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();

		message.setField(new Account(order.getAccountString()));

		message.setField(new OrigClOrdID(order.getUserReference()));

		message.setField(new ClOrdID(details.getUserRef()));

		setInstrumentFields(message, order.getTradable());

		// Total quantity is the new open amount plus the filled amount, for example 300 + 200 =
		// 500.
		message.setField(new OrderQty(details.getAmount() + order.getFillAmount()));

		message.setField(getPrice(order.getTradable(), details.getPrice()));

		message.setField(getSide(order));

		message.setField(getOrdType(order));

		message.setField(getTimeInForce(order));

		message.setField(getTransactTime(order));

		message.setField(rule80);

		message.setField(getOpenClose(order));

		message.set(new MaxShow(order.getIcebergAmount()));

		return message;
	}

	@Override
	public Message cancel(Order order, OMSAccount account) {

		OrderCancelRequest message = new OrderCancelRequest();

		message.setField(new OrderID(order.getId()));
		message.setField(new OrigClOrdID(order.getUserReference()));
		message.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));

		setInstrumentFields(message, order.getTradable());
		// The cancel states the full original size: open amount plus filled amount.
		message.setField(new OrderQty(order.getAmount() + order.getFillAmount()));
		message.setField(getSide(order));
		message.setField(getTransactTime(order));

		return message;
	}

	/**
	 * setTradableType runs first. A multi-leg tradable then gets the strategy type, and an option
	 * gets MaturityDay from its expiration date. Futures get neither, and the symbol is written
	 * last for all types.
	 */
	private void setInstrumentFields(Message message, Tradable tradable) {
		setTradableType(tradable, message);
		if (tradable.isMultiLeg()) {
			message.setField(QuickFixConstants.STRATEGY_SECURITY_TYPE);
		} else if (tradable.isOption()) {
			Integer maturityDay = ((StockOption) tradable).getTradableIdentifier().getMonthSettings()
					.getExpirationDate().getDate();
			message.setField(new MaturityDay(maturityDay.toString()));
		}

		message.setField(getSymbol(tradable));
	}

	@Override
	protected Symbol getSymbol(Tradable tradable) {
		if (tradable.isOption()) {
			StockOption option = (StockOption) tradable;
			String baseSymbol = ((MXBaseAssetExtension) ((TABaseAsset) option.getBaseAsset()).tmxExt).getOptionSymbol();
			return new Symbol(baseSymbol);
		}
		if (tradable.isFuture()) {
			Future future = (Future) tradable;
			String baseSymbol = ((MXBaseAssetExtension) ((TABaseAsset) future.getBaseAsset()).tmxExt).getFutureSymbol();
			return new Symbol(baseSymbol);
		}
		if (tradable.isMultiLeg()) {
			return new Symbol(((MXHSVTradableExt) tradable.ext).externalCode);
		}
		return null;
	}

	private OpenClose getOpenClose(Order order) {
		if (order.getTradable().isMultiLeg()) {
			MultiLeg multiLeg = (MultiLeg) order.getTradable();
			// One flag per leg, indexed so leg i pairs with getAction(i).
			Boolean[] open = new Boolean[multiLeg.getLegs().length];
			int i = 0;
			for (Future leg : multiLeg.getLegs()) {
				// A leg counts as open when position × leg action multiplier × order buy/sell
				// multiplier is positive. For example, position -5 with multipliers 1 and -1 gives
				// 5, so that leg is open.
				open[i] = (leg.getPosition().getPositionValue() * multiLeg.getAction(i).getMult() * order.getBuySell()
						.getMult()) > 0;
				i++;
			}
			return new OpenClose(getOpenCloseCode(open));
		} else {
			// A single tradable is open when position × buy/sell multiplier is at least 0. For
			// example, position 10 with multiplier -1 gives -10, so the order is marked 'C'.
			boolean open = (order.getTradable().getPosition().getPositionValue() * order.getBuySell().getMult()) >= 0;
			// A flat position gives 0, so the order is marked open.
			return new OpenClose(open ? 'O' : 'C');
		}
	}

	private char getOpenCloseCode(Boolean[] open) {
		return 'O';
	}

	private StringField getPrice(Tradable t, float price) {
		// The decimal count comes from the tradable's price step at this price, and the price is
		// rounded half up to that scale. With 2 digits, 12.5 is sent as "12.50" in tag 44.
		int digitsNum = Stuff.calcDigitsNum(t.getStep(price));
		return new StringField(44, BigDecimal.valueOf(price)
				.setScale(digitsNum, BigDecimal.ROUND_HALF_UP).toPlainString());
	}

	@Override
	public Message securityDefinitionRequest(String symbol, TradableType tradableType, String exchange) {
		SecurityDefinitionRequest message = new SecurityDefinitionRequest();
		// Only SecurityRequestType 3 is set on the request.
		message.setField(new SecurityRequestType(3));
		return message;
	}

	@Override
	public Collection<Message> getOpenOrders(OMSAccount omsAccount) {
		List<Message> messages = new ArrayList<>();

		// A single mass status request covering all orders stands in for per-order queries, and
		// its ID comes from the shared counter.
		OrderMassStatusRequest orderMassStatusRequest = new OrderMassStatusRequest(new MassStatusReqID(
				generateNextQuoteRequestID()), new MassStatusReqType(MassStatusReqType.STATUS_FOR_ALL_ORDERS));
		messages.add(orderMassStatusRequest);

		return messages;
	}	

	@Override
	public boolean isIcebergSupported() {
		return true;
	}
}

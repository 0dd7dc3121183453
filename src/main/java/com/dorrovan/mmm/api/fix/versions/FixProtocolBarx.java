/*
 * Builds FIX 4.2 messages for the "Barx" FX version: new orders for FxPair tradables, plus quote
 * subscribe and unsubscribe requests with one message per currency pair. replace and cancel return
 * null, so this protocol produces no amend or cancel messages. The two quote methods build
 * identical groups except that subscribing adds a QuoteReqID and sets tag 6065 to 0, while
 * unsubscribing sets it to -1 with no QuoteReqID. Quote request IDs come from a static counter
 * shared by every instance.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.userref.StandardUserRefGenerator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import quickfix.IntField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.ClOrdID;
import quickfix.field.Currency;
import quickfix.field.FutSettDate;
import quickfix.field.HandlInst;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.Price;
import quickfix.field.QuoteID;
import quickfix.field.QuoteReqID;
import quickfix.field.SecurityType;
import quickfix.field.Symbol;
import quickfix.field.TransactTime;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.QuoteRequest;

public class FixProtocolBarx extends AbstractFixProtocol {
	private static final StandardUserRefGenerator userRefGenerator = new StandardUserRefGenerator();
	/**
	 * Static and atomic, so concurrent quote requests from any instance draw distinct values;
	 * incrementAndGet makes the first value 1.
	 */
	private static final AtomicLong userReferenceCounter = new AtomicLong(0);

	@Override
	public String[] getVersionStrings() {
		return new String[] {"Barx"};
	}

	@Override
	public Message newOrder(Order order) {
		NewOrderSingle message = new NewOrderSingle();
		// SecurityType "FOR" and HandlInst '2' are fixed for every order.
		message.setField(new SecurityType("FOR"));
		message.setField(new HandlInst('2'));
		message.setField(new ClOrdID(order.getUserReference()));

		// Any tradable that is not an FxPair throws ClassCastException here, before the rest of
		// the message is built.
		FxPair tradable = (FxPair) order.getTradable();
		message.setField(new Symbol(symbolProvider.getSymbol(tradable)));
		message.setField(new Currency(tradable.getLeadCurrency().getBloombergName()));
		message.setField(new FutSettDate(tradable.getFutureSettlementDate()));
		// setOrdType may also add a QuoteID, so the order type must be resolved with the tradable
		// in hand rather than through the inherited getOrdType.
		setOrdType(message, order, tradable);
		message.setField(getSide(order));
		message.setField(new OrderQty(order.getAmount()));

		message.setField(getPrice(order.getPrice()));
		message.setField(new TransactTime());

		return message;
	}

	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		return null;
	}

	@Override
	public Message cancel(Order order, OMSAccount account) {
		return null;
	}

	/**
	 * Every quote request asks for this fixed quantity; nothing in this class changes it.
	 */
	private int quantity = 1000000;

	@Override
	public List<Message> quoteRequest(Set<Pair<com.dalrolio.capital.model.enums.Currency, com.dalrolio.capital.model.enums.Currency>> currencyPairs) {

		List<Message> quoteRequests = new ArrayList<>();

		for (Pair<com.dalrolio.capital.model.enums.Currency, com.dalrolio.capital.model.enums.Currency> currencyPair : currencyPairs) {
			QuoteRequest quoteRequest = new QuoteRequest();
			quoteRequest.set(new QuoteReqID(generateNextID()));

			QuoteRequest.NoRelatedSym symbolGroup = new QuoteRequest.NoRelatedSym();
			symbolGroup.set(new Symbol(currencyPair.getFirst().getBloombergName() + "/" + currencyPair.getSecond().getBloombergName()));
			symbolGroup.set(new OrdType('C'));
			symbolGroup.set(new SecurityType("FOR"));
			symbolGroup.set(new quickfix.field.Currency(currencyPair.getFirst().getBloombergName()));
			symbolGroup.set(new OrderQty(quantity));
			symbolGroup.set(new TransactTime());
			// Tag 6065 is 0 here and -1 in quoteUnSubscribeRequest; it is the only group field
			// that differs between the two.
			symbolGroup.setField(new IntField(6065, 0));
			symbolGroup.set(new FutSettDate("SP"));

			quoteRequest.addGroup(symbolGroup);
			quoteRequests.add(quoteRequest);
		}

		return quoteRequests;
	}

	@Override
	public List<Message> quoteUnSubscribeRequest(Set<Pair<com.dalrolio.capital.model.enums.Currency, com.dalrolio.capital.model.enums.Currency>> currencyPairs) {
		List<Message> quoteRequests = new ArrayList<>();

		for (Pair<com.dalrolio.capital.model.enums.Currency, com.dalrolio.capital.model.enums.Currency> currencyPair : currencyPairs) {
			QuoteRequest quoteRequest = new QuoteRequest();

			QuoteRequest.NoRelatedSym symbolGroup = new QuoteRequest.NoRelatedSym();
			symbolGroup.set(new Symbol(currencyPair.getFirst().getBloombergName() + "/" + currencyPair.getSecond().getBloombergName()));
			symbolGroup.set(new OrdType('C'));
			symbolGroup.set(new SecurityType("FOR"));
			symbolGroup.set(new quickfix.field.Currency(currencyPair.getFirst().getBloombergName()));
			symbolGroup.set(new OrderQty(quantity));
			symbolGroup.set(new TransactTime());
			symbolGroup.setField(new IntField(6065, -1));
			symbolGroup.set(new FutSettDate("SP"));

			quoteRequest.addGroup(symbolGroup);
			quoteRequests.add(quoteRequest);
		}
		return quoteRequests;
	}

	private String generateNextID() {
		return userRefGenerator.generate(userReferenceCounter.incrementAndGet());
	}

	/**
	 * OrdType starts as 'C'. Only LMT switches it to 'D' and also attaches the tradable's
	 * lastQuoteId as QuoteID. MARKET and every other type keep 'C'.
	 */
	protected void setOrdType(NewOrderSingle message, Order order, FxPair tradable) {
		OrdType ordType = new OrdType('C');
		switch (order.getOrderType()) {
		case LMT:
			ordType = new OrdType('D');
			message.setField(new QuoteID(tradable.lastQuoteId));
			break;
		case MARKET:
			ordType = new OrdType('C');
			break;
		default:
			break;
		}
		message.setField(ordType);
	}

	@Override
	protected StringField getPrice(float price) {
		return new StringField(Price.FIELD, BigDecimal.valueOf(price).setScale(5, RoundingMode.HALF_UP).toPlainString());
	}
}

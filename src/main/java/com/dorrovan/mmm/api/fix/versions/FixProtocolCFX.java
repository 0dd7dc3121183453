/*
 * Builds FIX 4.4 messages for the "CFX" FX version, reusing FixProtocol44's side, order type,
 * quantity, price and time-in-force helpers. Fields are mostly set by raw tag number: 55 Symbol,
 * 54 Side, 38 OrderQty, 44 Price and 15 Currency. Every message uses the tradable's name as the
 * symbol and the FxPair's base currency name as the currency, so a non-FxPair tradable throws
 * ClassCastException.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.FxPair;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import quickfix.CharField;
import quickfix.DecimalField;
import quickfix.IntField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.OrigClOrdID;
import quickfix.field.TransactTime;
import quickfix.fix44.NewOrderSingle;
import quickfix.fix44.OrderCancelReplaceRequest;
import quickfix.fix44.OrderCancelRequest;

public class FixProtocolCFX extends FixProtocol44 {
	@Override
	public String[] getVersionStrings() {
		return new String[] {"CFX"};
	}

	@Override
	public Message newOrder(Order order) {
		// The pattern has no integer digit, so 0.5 formats as ".5000"; Double.parseDouble still
		// accepts that. DecimalFormat rounds HALF_EVEN, so 1.23456f (1.2345600128173828 as a
		// double) becomes 1.2346.
		NumberFormat decimalFormator = new DecimalFormat(".0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		NewOrderSingle message = new NewOrderSingle(
				new ClOrdID(order.getUserReference()),
				getSide(order),
				new TransactTime(),
				getOrdType(order));
		message.setField(new StringField(55, order.getTradable().getName()));
		// Tag 54 is already set by the constructor through getSide; setting it again replaces that
		// value with the order's buy/sell character.
		message.setField(new CharField(54, order.getBuySell().getChar()));
		message.setField(new IntField(38, order.getAmount()));
		message.setField(new DecimalField(44, Double.parseDouble(decimalFormator.format(order.getPrice()))));
		message.setField(new StringField(15, ((FxPair) order.getTradable()).getBaseCurrency().getName()));
		message.setField(getTimeInForce(order));

        String accountNumber = order.getAccount().getAccountNumber();
		message.setField(new Account(accountNumber));
		return message;
	}

	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();
		message.setField(new StringField(15, ((FxPair) order.getTradable()).getBaseCurrency().getName()));
		message.setField(new OrigClOrdID(order.getUserReference()));// set to clordid
		message.setField(new ClOrdID(details.getUserRef()));// new unique ID
		message.setField(new StringField(55, order.getTradable().getName()));
		message.setField(new CharField(54, order.getBuySell().getChar()));
		message.setField(new TransactTime());
		message.setField(getQuantity(details.getAmount()));
		message.setField(getPrice(details.getPrice()));
		return message;
	}

	@Override
	public Message cancel(Order order, OMSAccount account) {
		String userRef = account.getOrdersExecutor().getNextUserRef();
		OrderCancelRequest message = new OrderCancelRequest();
		message.setField(new StringField(55, order.getTradable().getName()));
		message.setField(new StringField(15, ((FxPair) order.getTradable()).getBaseCurrency().getName()));
		message.setField(new OrigClOrdID(order.getUserReference()));
		message.setField(new ClOrdID(userRef));
		message.setField(new TransactTime());
		message.setField(new IntField(38, order.getAmount()));
		message.setField(new StringField(55, order.getTradable().getName()));
		message.setField(new CharField(54, order.getBuySell().getChar()));
		return message;
	}
}

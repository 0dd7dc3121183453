/*
 * Builds FIX 4.2 new-order, cancel/replace and cancel messages for the "Penson" version string.
 * The OnBehalfOfCompID and OnBehalfOfSubID values are read from the property map once, at
 * construction, and are written on every order message. In newOrder, the global properties choose
 * the route for options and stocks, and the route in turn decides the time-in-force and the extra
 * custom tags. The overridden getSide, getOrdType and getTimeInForce methods map order attributes
 * to FIX values for all three message builders.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Collection;
import java.util.Map;

import org.joda.time.DateTime;

import quickfix.CharField;
import quickfix.IntField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.ExDestination;
import quickfix.field.MaturityMonthYear;
import quickfix.field.OnBehalfOfCompID;
import quickfix.field.OnBehalfOfSubID;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrigClOrdID;
import quickfix.field.PutOrCall;
import quickfix.field.Side;
import quickfix.field.StrikePrice;
import quickfix.field.TimeInForce;
import quickfix.field.TransactTime;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;

public class FixProtocolPenson extends FixProtocol42 {

	/**
	 * Shared singleton read on each newOrder call for the option route, the equity routes and the
	 * Penson ExDestination.
	 */
	private final static GlobalProperties gp = GlobalProperties.getInstance();

	private final String onBehalfOfCompID;

	private final String onBehalfOfSubID;

	/**
	 * Map.get returns null for an absent key, so a missing property leaves the field null while it
	 * is still set on every message.
	 */
	public FixProtocolPenson(Map<String, String> properties) {
		onBehalfOfCompID = properties.get("OnBehalfOfCompID");
		onBehalfOfSubID = properties.get("OnBehalfOfSubID");
	}

	@Override
	public String[] getVersionStrings() {
		return new String[] { "Penson" };
	}

	@Override
	public Message newOrder(Order order) {
		// The constructor takes the FIX 4.2 required fields; quantity and the optional fields
		// follow.
		NewOrderSingle message = new NewOrderSingle(new ClOrdID(order.getUserReference()),
				QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC, getSymbol(order), getSide(order),
				new TransactTime(), getOrdType(order));
		message.set(getQuantity(order.getAmount()));
		if (getSymbolSourceId() != null) {
			message.setField(getSymbolSourceId());
		}
		// Market orders carry no price; every other order type sends one.
		if (order.getOrderType() != OrderType.MARKET) {
			message.setField(getPrice(order.getPrice()));
		}
		message.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);

		String accountNumber = order.getAccount().getAccountNumber();
		message.setField(new Account(accountNumber));

		setCFICode(order.getTradable(), message);

		// The handling instruction is sent only together with an inherited deliverToCompID.
		if (deliverToCompID != null) {
			message.setField(deliverToCompID);
			message.setField(getHandlInst(order));
		}
		message.setField(new OnBehalfOfCompID(onBehalfOfCompID));
		message.setField(new OnBehalfOfSubID(onBehalfOfSubID));

		message.setField(new CharField(2004, 'M'));

		String route = null;
		// Options take the configured option route, and stocks take the normal-session or
		// pre/post-session equity route by trading phase. For any other type, route stays null and
		// tag 2000 is left out.
		if (order.getTradable().getType().isOption()) {
			route = gp.getOptionRoute();
			
			if (route.equals("NTO") || route.equals("MLO")) {
				message.setField(new StringField(439, "161"));
			}

		} else if (order.getTradable().getType().isStock()) {
			route = order.getTradable().getTradingPhase().isNormal() ? gp.getEquityRouteForNormalTrade() : gp
					.getEquityRouteForPrePostTrade();
		}

		if (route != null) {
			message.setField(new StringField(2000, route));
		}

		if (order.getTradable().isOption()) {
			message.setField(QuickFixConstants.OPTION_SECURITY_TYPE);
			StockOption option = (StockOption) order.getTradable();
			OptionMonthSettings monthSettings = option.getTradableIdentifier().getMonthSettings();
			Month month = Month.fromString(monthSettings.getMonth());
			int year = new DateTime(monthSettings.getExpirationDate()).getYear();
			message.setField(new MaturityMonthYear(String.valueOf(year) + month.jpMonthIndex));
			message.setField(new StrikePrice(option.getStrikeValue()));
			message.setField(new PutOrCall(option.isCall() ? 1 : 0));
			message.setField(new ExDestination(gp.getPensonExDestination()));
			message.setField(getTimeInForce(order));
		} else {
			// For non-options, only the NYSE and HDSN routes send a TimeInForce. Other routes, or
			// no route, send tag 2002 = 1 instead. Options always get TimeInForce above.
			if (route != null && (route.equals("NYSE") || route.equals("HDSN"))) {
				message.setField(getTimeInForce(order));
			} else {
				message.setField(new IntField(2002, 1));
			}
		}

		return message;
	}

	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();
		message.setField(new OrigClOrdID(order.getUserReference()));
		message.setField(new ClOrdID(details.getUserRef()));
		message.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
		message.setField(new TransactTime());
		message.set(new OrderID(order.getId()));
		message.setField(getQuantity(details.getAmount() + order.getFillAmount()));
		message.setField(getPrice(details.getPrice()));

		String accountNumber = order.getAccount().getAccountNumber();
		message.setField(new Account(accountNumber));

		message.setField(getSymbol(order));
		message.setField(getSide(order));
		message.setField(getOrdType(order));

		if (deliverToCompID != null) {
			message.setField(deliverToCompID);
		}

		message.setField(new OnBehalfOfCompID(onBehalfOfCompID));
		message.setField(new OnBehalfOfSubID(onBehalfOfSubID));
		message.setField(new CharField(2004, 'M'));
		return message;
	}

	@Override
	public Message cancel(Order order, OMSAccount account) {
		// The cancel gets a fresh ClOrdID from the account's executor; OrigClOrdID links it to the
		// order being cancelled.
		String id = account.getOrdersExecutor().getNextUserRef();

		OrderCancelRequest message = new OrderCancelRequest();
		message.setField(new OrigClOrdID(order.getUserReference()));
		message.setField(new ClOrdID(id));
		message.setField(new TransactTime());

		message.setField(getSymbol(order));
		message.setField(getSide(order));
		// Unlike replace, the cancel sends the order amount without adding the filled amount.
		message.setField(getQuantity(order.getAmount()));

		if (deliverToCompID != null) {
			message.setField(deliverToCompID);
		}
		String accountNumber = order.getAccount().getAccountNumber();
		message.setField(new Account(accountNumber));
		message.set(new OrderID(order.getId()));
		message.setField(new OnBehalfOfCompID(onBehalfOfCompID));
		message.setField(new OnBehalfOfSubID(onBehalfOfSubID));
		return message;
	}

	@Override
	public Collection<Message> getPosition(OMSAccount omsAccount) {
		return null;
	}

	/** Buy, Sell, SellShort */
	@Override
	protected Side getSide(Order order) {
		// Any non-buy order is a sell, marked short only when the isSellShort flag is set.
		if (order.isBuy()) {
			return QuickFixConstants.BUY_SIDE;
		} else {
			return (order.isSellShort) ? QuickFixConstants.SELL_SHORT_SIDE : QuickFixConstants.SELL_SIDE;
		}
	}

	@Override
	protected OrdType getOrdType(Order order) {
		// LMO is sent as OrdType '1' (market in FIX). Any type not listed falls back to limit.
		switch (order.getOrderType()) {
		case LMT:
			return QuickFixConstants.LIMIT_ORDER_TYPE;
		case MARKET:
			return QuickFixConstants.MARKET_ORDER_TYPE;
		case LMO:
			return new OrdType('1');
		default:
			return QuickFixConstants.LIMIT_ORDER_TYPE;
		}
	}

	@Override
	protected TimeInForce getTimeInForce(Order order) {
		/** LMO */
		if (order.getOrderType() == OrderType.LMO) {
			return QuickFixConstants.OPENING_TIME_IN_FORCE;
		}

		/** LMT, IOC, FOK */
		switch (order.getExecutionType()) {
		case LMT:
			return QuickFixConstants.DAY_TIME_IN_FORCE;
		case IOC:
			return QuickFixConstants.IOC_TIME_IN_FORCE;
		case FOK:
			return QuickFixConstants.FOK_TIME_IN_FORCE;
		default:
			throw new FixFeedException("Can't resolve TimeInForce for Execution Type: " + order.getExecutionType());
		}
	}

}

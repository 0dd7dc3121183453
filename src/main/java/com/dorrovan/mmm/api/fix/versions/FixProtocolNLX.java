/*
 * Builds FIX 5.0 messages for the "NLX" venue: the same BW application-message request as the NFX
 * builder, plus new-order, cancel/replace and cancel requests. These identify the instrument by a
 * Symbol from the inherited symbolProvider instead of a SecurityID. Replace and cancel turn the
 * internal order id, which getOrderIdPegasusFormat builds as the tradable id plus the side's char
 * plus the venue id, back into the bare venue id. No Account field or party block is sent, and new
 * orders and replaces carry tag 20015 fixed to "N".
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.FormatUtils;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.text.NumberFormat;
import java.util.Map;

import quickfix.Group;
import quickfix.IntField;
import quickfix.StringField;
import quickfix.field.AllocID;
import quickfix.field.ClOrdID;
import quickfix.field.ExecInst;
import quickfix.field.MsgType;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.SecurityIDSource;
import quickfix.field.Symbol;
import quickfix.field.TransactTime;
import quickfix.fix50.Message;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReplaceRequest;
import quickfix.fix50.OrderCancelRequest;

public class FixProtocolNLX extends AbstractFixProtocol {
	
	/**
	 * Replace and cancel always send OrigClOrdID "NONE" and identify the order through OrderID
	 * instead.
	 */
	private static final SecurityIDSource defaultSecurityIdSource = new SecurityIDSource("M");
	private static final OrigClOrdID defaultOrigClientOrderId = new OrigClOrdID("NONE");
	private static final ExecInst allOrNoneExecInst = new ExecInst ("G");

	@Override
	public String[] getVersionStrings() {
		return new String[]{ "NLX" };
	}

	/**
	 * Same as the NFX version: tag 1347 is fixed at 1, and one 1351 group is added per map entry
	 * in key iteration order.
	 */
	@Override
	public Message applicationMessageRequest (Map<String, Long> applicationIdsToSequence){
		Message message = new Message();
		message.getHeader().setField(new MsgType("BW"));
		message.setField(new StringField(1346, generateID()));
		message.setField(new IntField(1347, 1));
		
		int counter = 1;
		for (String applicationId : applicationIdsToSequence.keySet()) {
			addRefApplIDGroup(message, applicationId, counter, applicationIdsToSequence.get(applicationId));
			counter++;
		}

		return message;
	}
	
	private void addRefApplIDGroup(Message message, String entryType, int index, Long sequence) {
		Group group = new Group (1351, 1355, new int[] { 1355, 1182, 1183 });
		group.setField(new StringField(1355, entryType));
		group.setField(new StringField(1182, String.valueOf(sequence)));
		group.setField(new StringField(1183, "0"));
		message.addGroup(group);
	}

	/**
	 * The account number goes only into AllocID. The instrument is the provider's symbol with
	 * security-id source "M".
	 */
	@Override
	public Message newOrder(Order order) {
		NewOrderSingle message = new NewOrderSingle();
		
		message.setField(new ClOrdID(order.getUserReference()));
		
		message.setField(new AllocID(order.getAccount().getAccountNumber()));

		message.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
		
		
		message.setField(createSymbol(order));
		message.setField(defaultSecurityIdSource);
		message.setField(getSide(order));
		message.setField(new TransactTime());
		message.setField(new OrderQty(order.getAmount()));
		message.setField(getOrdType(order));
		message.setField(getPrice(order.getPrice()));
		message.setField(getTimeInForce(order));
		// Tag 20015 is fixed to "N" on both new orders and replaces.
		message.setField(new StringField(20015, "N"));

		return message;
	}
	
	/**
	 * Quantity is open plus filled: a details amount of 25 after 75 filled sends 100. OrderID is
	 * the internal id with the tradable prefix stripped, so order.getId() must be in that prefixed
	 * form.
	 */
	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();
		
		message.setField(new OrderID(getOrderIdNLXFormat(order.getId(), order.getTradable())));
		message.setField(defaultOrigClientOrderId);
		message.setField(new ClOrdID(details.getUserRef()));
		
		message.setField(new AllocID(order.getAccount().getAccountNumber()));

		message.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
		
		message.setField(createSymbol(order));
		message.setField(defaultSecurityIdSource);
		message.setField(getSide(order));
		message.setField(new TransactTime());
		message.setField(new OrderQty(details.getAmount() + order.getFillAmount()));
		message.setField(getOrdType(order));
		message.setField(getPrice(details.getPrice()));
		message.setField(getTimeInForce(order));
		message.setField(new StringField(20015, "N"));

		return message;
	}
	
	/**
	 * ClOrdID comes from the account's orders executor, and OrderQty again adds the filled amount
	 * to the open amount. No price or order type is sent.
	 */
	@Override
	public Message cancel(Order order, OMSAccount account) {
		OrderCancelRequest message = new OrderCancelRequest();
		message.setField(defaultOrigClientOrderId);
		
		message.setField(new OrderID(getOrderIdNLXFormat(order.getId(), order.getTradable())));
		message.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));
		message.setField(createSymbol(order));
		message.setField(defaultSecurityIdSource);
		message.setField(getSide(order));
		message.setField(new TransactTime());
		message.setField(new OrderQty(order.getAmount() + order.getFillAmount()));


		return message;
	}
	
	/**
	 * The symbol text is whatever symbolProvider returns for the order's tradable.
	 */
	private Symbol createSymbol(Order order) {
		return new Symbol(symbolProvider.getSymbol(order.getTradable()));
	}
	
	/**
	 * Any type not listed falls back to limit; MARKET and LMO both go out as market.
	 */
	@Override
	protected OrdType getOrdType(Order order) {
		OrdType orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
		switch (order.getOrderType()) {
		case LMT:
			orderType= QuickFixConstants.LIMIT_ORDER_TYPE;
			break;
		case MARKET:
		case LMO:
			orderType = QuickFixConstants.MARKET_ORDER_TYPE;
			break;
		default:
			break;
		}
		return orderType;
	}
	
	/**
	 * The price goes out as text under tag 44, formatted by this static format that every instance
	 * shares.
	 */
	private static final NumberFormat threeDigitsFormat = FormatUtils.createNumberFormat(0, 10, 0, 3, false);
	@Override
	protected StringField getPrice(float price) {
		return new StringField (44, threeDigitsFormat.format(price));
	}
	
	/**
	 * Drops the first (tradable id length + 1) characters without checking that they match the
	 * tradable id. With tradable id "ABC" of length 3, beginIndex is 4, so "ABCB123" becomes
	 * "123". An id of 4 characters or fewer would leave nothing, so it is reported through the UI
	 * error helper and returned unchanged.
	 */
	private static String getOrderIdNLXFormat (String orderIdPegasus, Tradable tradable){
		int beginIndex = tradable.getStringID().length() + 1;
		if (orderIdPegasus.length() <= beginIndex){
			PlatformUIUtils.reportErrorMsg("Invalid NLX order id: " + orderIdPegasus);
			return orderIdPegasus;
		}
		return orderIdPegasus.substring(beginIndex);
	}
	
	/**
	 * Reverses getOrderIdNLXFormat when the side's char adds exactly one character: "ABC" + 'B' +
	 * "123" gives "ABCB123".
	 */
	public static String getOrderIdPegasusFormat (String orderIdNLX, Tradable tradable, BuySell action){
		return tradable.getStringID() + action.getChar() + orderIdNLX;
	}
}

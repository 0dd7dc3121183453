/*
 * Builds FIX 5.0 messages for the "NFX" venue: an application-message request listing a sequence
 * number per application, and new-order, cancel/replace and cancel requests filled from an Order.
 * newOrder and replace carry the same field set and differ only in identifiers, quantity and price
 * source, while cancel sends a reduced set. Side, time-in-force and generateID come from
 * AbstractFixProtocol; order type and price text are overridden here. Every message also takes the
 * constant security-id source and party fields held by the class.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.util.FormatUtils;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.MassQuote;

import java.text.NumberFormat;
import java.util.Map;

import quickfix.Group;
import quickfix.IntField;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.AllocID;
import quickfix.field.ClOrdID;
import quickfix.field.MsgType;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.field.SecurityID;
import quickfix.field.SecurityIDSource;
import quickfix.field.TransactTime;
import quickfix.fix50.Message;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReplaceRequest;
import quickfix.fix50.OrderCancelRequest;

public class FixProtocolNFX extends AbstractFixProtocol{

	@Override
	public String[] getVersionStrings() {
		return new String[]{ "NFX" };
	}

	/**
	 * Builds a BW message in which tag 1346 carries a freshly generated id and tag 1347 is fixed
	 * at 1. One repeating group is appended per map entry, in the map's key iteration order. An
	 * empty map yields the message with no groups.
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
	
	/**
	 * Appends one entry under count tag 1351, with 1355 as the delimiter. Tag 1355 holds the
	 * application id, 1182 the sequence as decimal text, and 1183 the text "0".
	 */
	private void addRefApplIDGroup(Message message, String entryType, int index, Long sequence) {
		Group group = new Group (1351, 1355, new int[] { 1355, 1182, 1183 });
		group.setField(new StringField(1355, entryType));
		group.setField(new StringField(1182, String.valueOf(sequence)));
		group.setField(new StringField(1183, "0"));
		message.addGroup(group);
	}

	/**
	 * The account number is sent as both Account and AllocID. The security-id source and the party
	 * block come from the constant fields below, so every new order carries the same party.
	 */
	@Override
	public Message newOrder(Order order) {
		NewOrderSingle message = new NewOrderSingle();
		String accountNumber = order.getAccount().getAccountNumber();
		
		message.setField(new Account(accountNumber));
		message.setField(new ClOrdID(order.getUserReference()));
		message.setField(new AllocID(accountNumber));
		message.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
		message.setField(new SecurityID(order.getTradableId()));
		message.setField(defaultSecurityIdSource);
		message.setField(getSide(order));
		message.setField(new TransactTime());
		message.setField(new OrderQty(order.getAmount()));
		message.setField(getOrdType(order));
		message.setField(getPrice(order.getPrice()));
		message.setField(getTimeInForce(order));
		// Tag 528 is fixed to "P" here and again in replace.
		message.setField(new StringField(528, "P"));
		message.setField(new IntField(582, 4)); //CustOrderCapacity
		
		// A single NoPartyIDs entry, built from the same constant field objects on every call.
		Group partiesGroup = new NewOrderSingle.NoPartyIDs();
		partiesGroup.setField(partyID);
		partiesGroup.setField(partyIDSource);
		partiesGroup.setField(partyRole);
		message.addGroup(partiesGroup);
		
		return message;
	}
	
	/**
	 * Instance constants shared by newOrder and replace. They are declared after the methods that
	 * use them but are initialised at construction, before any call can reach those methods.
	 */
	private final PartyID partyID = new PartyID("JSample");
	private final PartyIDSource partyIDSource = new PartyIDSource('D');
	private final PartyRole partyRole = new PartyRole(11);
	
	private static final SecurityIDSource defaultSecurityIdSource = new SecurityIDSource("M");
	
	
	
	/**
	 * The quantity sent is the new open amount plus what has already filled: a details amount of
	 * 60 with 40 filled sends OrderQty 100. OrigClOrdID reads the order's current user reference
	 * and ClOrdID takes the new one from details, so this must run before the order takes on the
	 * new reference. Price comes from details; everything else comes from the order.
	 */
	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();
		
		String accountNumber = order.getAccount().getAccountNumber();
		
		message.setField(new Account(accountNumber));
		message.setField(new OrderID(order.getId()));
		message.setField(new OrigClOrdID(order.getUserReference()));
		message.setField(new ClOrdID(details.getUserRef()));
		message.setField(new AllocID(accountNumber));
		message.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
		message.setField(new SecurityID(order.getTradableId()));
		message.setField(defaultSecurityIdSource);
		message.setField(getSide(order));
		message.setField(new TransactTime());
		message.setField(new OrderQty(details.getAmount() + order.getFillAmount()));
		message.setField(getOrdType(order));
		message.setField(getPrice(details.getPrice()));
		message.setField(getTimeInForce(order));
		message.setField(new StringField(528, "P"));
		message.setField(new IntField(582, 4)); //CustOrderCapacity
		
		// Reuses the NewOrderSingle party group type inside the replace request.
		Group partiesGroup = new NewOrderSingle.NoPartyIDs();
		partiesGroup.setField(partyID);
		partiesGroup.setField(partyIDSource);
		partiesGroup.setField(partyRole);
		message.addGroup(partiesGroup);

		return message;
	}
	
	/**
	 * The account comes from the OMSAccount argument, not from the order, and the new ClOrdID is
	 * drawn from that account's orders executor. OrderQty adds the filled amount to the open
	 * amount, as replace does. No price, order type or party block is sent.
	 */
	@Override
	public Message cancel(Order order, OMSAccount account) {
		OrderCancelRequest message = new OrderCancelRequest();
		
		String accountNumber = account.getAccount().getAccountNumber();
		
		message.setField(new Account(accountNumber));
		message.setField(new OrigClOrdID(order.getUserReference()));
		message.setField(new OrderID(order.getId()));
		message.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));
		message.setField(new SecurityID(order.getTradableId()));
		message.setField(defaultSecurityIdSource);
		message.setField(getSide(order));
		message.setField(new TransactTime());
		message.setField(new OrderQty(order.getAmount() + order.getFillAmount()));
		return message;
	}
	
	@Override
	public Message executeMassQuote(MassQuote newMassQuote) {
		return null;
	}

	/**
	 * Starts from limit, so any order type not listed falls back to limit. LMO is sent as market
	 * alongside MARKET.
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
	 * Static and shared by every instance. The price goes out under tag 44 as preformatted text
	 * rather than as a numeric field.
	 */
	private static final NumberFormat threeDigitsFormat = FormatUtils.createNumberFormat(0, 10, 0, 3, false);
	@Override
	protected StringField getPrice(float price) {
		return new StringField (44, threeDigitsFormat.format(price));
	}
}

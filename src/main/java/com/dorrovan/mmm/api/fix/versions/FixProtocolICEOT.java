/*
 * Builds the FIX 5.0 order messages for the "ICEOT" version: new order, replace and cancel, plus a
 * mass cancel per base asset and a mass status request. For new order and replace, a multi-leg
 * tradable selects the multileg message classes and their party groups, and other tradables select
 * the single-order ones. Order messages share the same steps: a price rounded to the tradable's
 * step, SecurityIDSource "8" with a SecurityID from symbolProvider, exchange "ICEUK",
 * decorateTradable for security type, CFI and maturity, and addParties for one party group holding
 * two sub IDs. The constant field objects are shared across all messages and never changed.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeBaseAssetExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import quickfix.Group;
import quickfix.StringField;
import quickfix.field.ClOrdID;
import quickfix.field.MassCancelRequestType;
import quickfix.field.MassStatusReqID;
import quickfix.field.MassStatusReqType;
import quickfix.field.MaturityMonthYear;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.field.PartySubID;
import quickfix.field.PartySubIDType;
import quickfix.field.SecurityExchange;
import quickfix.field.SecurityID;
import quickfix.field.SecurityIDSource;
import quickfix.field.StrikePrice;
import quickfix.field.TransactTime;
import quickfix.fix50.Message;
import quickfix.fix50.MultilegOrderCancelReplace;
import quickfix.fix50.NewOrderMultileg;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReplaceRequest;
import quickfix.fix50.OrderCancelRequest;
import quickfix.fix50.OrderMassCancelRequest;
import quickfix.fix50.OrderMassStatusRequest;

public class FixProtocolICEOT extends AbstractFixProtocol {
	
	/**
	 * Public and static, and set on every order and mass-cancel message built here.
	 */
	public static final SecurityIDSource securityId = new SecurityIDSource("8");
	private static final SecurityExchange exchange = new SecurityExchange("ICEUK");
	/**
	 * These party constants are combined by addParties. The group gets ID "NONE", source 'C' and
	 * role 22. Sub type 4004 is paired with the account string and 4003 with "NONE".
	 */
	private final PartyID partyID = new PartyID("NONE");
	private final PartyIDSource partyIDSource = new PartyIDSource('C');
	private final PartyRole partyRole = new PartyRole(22);
	private final PartySubID noneType = new PartySubID("NONE");
	private final PartySubIDType customerAccountType = new PartySubIDType(4003);
	private final PartySubIDType clientInfoType = new PartySubIDType(4004);

	@Override
	public String[] getVersionStrings() {
		return new String[]{"ICEOT"};
	}

	@Override
	public Message newOrder(Order order) {
		Message message;
		Group group;
		Group subGroup1;
		Group subGroup2;
		// The group and subgroup classes must belong to the same message type that is created,
		// which is why they are chosen together with it.
		if (order.getTradable().isMultiLeg()) {
			message = new NewOrderMultileg();
			group = new NewOrderMultileg.NoPartyIDs();
			subGroup1 = new NewOrderMultileg.NoPartyIDs.NoPartySubIDs();
			subGroup2 = new NewOrderMultileg.NoPartyIDs.NoPartySubIDs();
		} else {
			message = new NewOrderSingle();
			group = new NewOrderSingle.NoPartyIDs();
			subGroup1 = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
			subGroup2 = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
		}
		message.setField(new ClOrdID(order.getUserReference()));
		message.setField(new TransactTime());			
		// Unlike limit-only pricing, a price is set here for every order type, market orders
		// included.
		message.setField(getPrice(order.getTradable(), order.getPrice()));
		message.setField(new OrderQty(order.getAmount()));
		message.setField(securityId);
		setSecurityID(order.getTradable(), message);
		message.setField(getOrdType(order));
		message.setField(getSide(order));
		message.setField(getTimeInForce(order));
		message.setField(exchange); 
		decorateTradable(message, order.getTradable());		
		addParties(message, group, subGroup1, subGroup2, order.getAccountString());
		return message;
	}

	private StringField getPrice(Tradable tradable, float price) {
		// The scale is the digit count that Stuff.calcDigitsNum derives from the tradable's step,
		// rounded half-up. Trailing zeros are kept, so 12.3f at scale 2 is sent as "12.30".
		int digitsNum = Stuff.calcDigitsNum(tradable.getStep());
		return new StringField(44, BigDecimal.valueOf(price).setScale(digitsNum, BigDecimal.ROUND_HALF_UP).toPlainString());
	}

	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		Message message;
		Group group;
		NewOrderSingle.NoPartyIDs.NoPartySubIDs subGroup1;
		NewOrderSingle.NoPartyIDs.NoPartySubIDs subGroup2;
		if (order.getTradable().isMultiLeg()) {
			message = new MultilegOrderCancelReplace();
			group = new MultilegOrderCancelReplace.NoPartyIDs();
			subGroup1 = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
			subGroup2 = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
		} else {
			message = new OrderCancelReplaceRequest();
			group = new OrderCancelReplaceRequest.NoPartyIDs();
			subGroup1 = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
			subGroup2 = new NewOrderSingle.NoPartyIDs.NoPartySubIDs();
		}
		message.setField(new OrigClOrdID(order.getUserReference()));
		message.setField(new ClOrdID(details.getUserRef()));
		// Replace sends the order's id as OrderID, the original reference, and the new reference
		// from the details.
		message.setField(new OrderID(order.getId()));
		message.setField(new TransactTime());			
		message.setField(getPrice(order.getTradable(), details.getPrice()));
		// Same total-quantity rule as elsewhere: the new open amount plus the filled amount, so 3
		// filled and 7 new sends 10.
		message.setField(new OrderQty(details.getAmount() + order.getFillAmount()));
		message.setField(securityId);
		setSecurityID(order.getTradable(), message);
		message.setField(getSide(order));
		message.setField(getTimeInForce(order));
		message.setField(getOrdType(order));
		message.setField(exchange);
		decorateTradable(message, order.getTradable());
		addParties(message, group, subGroup1, subGroup2, order.getAccountString());
		return message;
	}

	@Override
	public Message cancel(Order order, OMSAccount account) {
		OrderCancelRequest message = new OrderCancelRequest();
		message.setField(new OrderID(order.getId()));
		message.setField(new OrigClOrdID(order.getUserReference()));
		// A cancel gets a fresh ClOrdID from the account's order executor and an OrderQty of 0.
		message.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));
		message.setField(new TransactTime());
		message.setField(new OrderQty(0));
		message.setField(securityId);
		setSecurityID(order.getTradable(), message);
		message.setField(getSide(order));
		message.setField(exchange);
		decorateTradable(message, order.getTradable());
		// Fresh group instances are created inline here, because addParties writes the account
		// into them.
		addParties(message, new OrderCancelRequest.NoPartyIDs(), new OrderCancelRequest.NoPartyIDs.NoPartySubIDs(), new OrderCancelRequest.NoPartyIDs.NoPartySubIDs(), order.getAccountString());
		return message;
	}

	@Override
	public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
		return true;
	}

	// Only some OT products are supported for deleteAllOpenOrdersForBaseAsset 
	@Override
	public List<quickfix.Message> deleteAllOpenOrdersForBaseAsset(OMSAccount account, TradableType tradableType, BaseAsset baseAsset) {
		// isDeleteAllOpenOrdersForBaseAssetSupported returns true for every type, yet this returns
		// null whenever no product code exists. Callers must handle a null list.
		StringField code = getProductCode(tradableType, baseAsset);
		if (null == code) {
			return null;
		}
		
		OrderMassCancelRequest message = new OrderMassCancelRequest();
		message.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));
		message.setField(new MassCancelRequestType('A'));
		message.setField(new TransactTime());
		message.setField(securityId);
		// The product code goes into the SecurityID field in place of a per-tradable symbol.
		message.setField(code);
		message.setField(exchange);
		
		List<quickfix.Message> messages = new ArrayList<>();
		messages.add(message);
		return messages;
	}

	private StringField getProductCode(TradableType tradableType, BaseAsset baseAsset) {
		// Only a LiffeBaseAssetExt that has an entry for this tradable type yields a code, taken
		// from that entry's symbol. A missing extension, another extension type, or no entry all
		// give null.
		BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Liffe);
		if (null != ext && ext instanceof LiffeBaseAssetExt) {
			LiffeBaseAssetExt liffeExt = (LiffeBaseAssetExt)ext;
			if (!liffeExt.has(tradableType)) {
				return null;
			}
			return new SecurityID(liffeExt.get(tradableType).symbol);
		} else {
			return null;
		}
	}

	private void setSecurityID(Tradable tradable, Message message) {
		// symbolProvider is inherited from AbstractFixProtocol.
		message.setField(new SecurityID(symbolProvider.getSymbol(tradable)));
	}

	@Override
	protected OrdType getOrdType(Order order) {
		// LMO maps to MARKET_ORDER_ON_OPEN. Any unlisted order type falls back to limit.
		OrdType orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
		switch(order.getOrderType()) {
			case LMT:
				orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
				break;
			case MARKET:
				orderType = QuickFixConstants.MARKET_ORDER_TYPE;
				break;
			case LMO:
				orderType = QuickFixConstants.MARKET_ORDER_ON_OPEN;
				break;
			default:
				break;
		}
		return orderType;
	}
	
	@Override
	public Collection<quickfix.Message> getOpenOrders(OMSAccount omsAccount) {
		ArrayList<quickfix.Message> messages = new ArrayList<quickfix.Message>();
		OrderMassStatusRequest req = new OrderMassStatusRequest();
		req.setField(new MassStatusReqID(omsAccount.getOrdersExecutor().getNextUserRef()));
		// Type 7 is the FIX value that requests status for all orders. The reply arrives as a list
		// holding this single request.
		req.setField(new MassStatusReqType(7));
		messages.add(req);
		return messages;
	}
	
	@Override
	public boolean logMessageSequence() {
		return true;
	}
	
	private void decorateTradable(Message message, Tradable tradable) {
		boolean isOption = tradable.isOption();
		boolean isFuture = tradable.isFuture();
		// Plain tradables get no instrument fields. Multi-leg ones get only the multi-leg CFI
		// code.
		if(!isOption && !isFuture) {
			if(tradable.isMultiLeg()) {		
				message.setField(QuickFixConstants.MLEG_CFI_CODE);
			}
			return;
		}
		
		OptionMonthSettings monthSettings;		
		if(isOption) {
			// Options are cast to StockOption and take their month settings from the strike group.
			// Futures take them from the future itself.
			StockOption option = (StockOption)tradable;
			monthSettings = option.getStrikeGroup().getMonthSettings();
			message.setField(QuickFixConstants.OPTION_SECURITY_TYPE);
			message.setField(new StrikePrice(option.getStrikeValue()));
			message.setField(option.isCall() ? QuickFixConstants.CALL_CFI_CODE : QuickFixConstants.PUT_CFI_CODE);
		}
		else {
			Future future = (Future)tradable;
			monthSettings = future.getMonthSettings();
			message.setField(QuickFixConstants.FUTURE_SECURITY_TYPE);
			message.setField(QuickFixConstants.FUTURE_CFI_CODE);
		}

		Month month = Month.fromString(monthSettings.getMonth());
		// Integer.parseInt throws NumberFormatException if the stored year is not numeric.
		int year = Integer.parseInt(monthSettings.getYear());
		// The year and the month's jpMonthIndex are joined as text with no separator, giving the
		// MaturityMonthYear value.
		message.setField(new MaturityMonthYear(String.valueOf(year + "" + month.jpMonthIndex)));
	}
	
	private void addParties(Message msg, Group msgGrp, Group subGroup1, Group subGroup2, String account) {
		// The group gets the fixed ID, source and role. Sub group 1 then gets the account with
		// type 4004, and sub group 2 gets "NONE" with type 4003. Each is added to the group in
		// that order before the group is added to the message.
		msgGrp.setField(partyID);
		msgGrp.setField(partyIDSource);
		msgGrp.setField(partyRole);
		subGroup1.setField(new PartySubID(account));
		subGroup1.setField(clientInfoType);
		msgGrp.addGroup(subGroup1);
		subGroup2.setField(noneType);
		subGroup2.setField(customerAccountType);
		msgGrp.addGroup(subGroup2);
		msg.addGroup(msgGrp);
	}
}

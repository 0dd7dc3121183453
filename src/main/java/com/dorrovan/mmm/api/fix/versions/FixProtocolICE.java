/*
 * Builds the FIX 4.2 new-order, cancel/replace and cancel messages, plus custom trader login and
 * logout messages, for the "ICE" protocol version. init must run before any builder, because it
 * copies SenderCompID, TraderUserID, TraderPassword and ClearingFirmID from the OMS settings into
 * fields that every message then reuses. A setting that is absent leaves its field null. newOrder
 * and replace both use setInstrumentFields for the security fields and getOrdType to decide
 * whether getPrice adds a price.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.oe.FixOrderExecutor;
import com.dorrovan.mmm.api.fix.oms.parsers.TraderResponseParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExtIfc;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.math.BigDecimal;

import quickfix.Message;
import quickfix.StringField;
import quickfix.field.ClOrdID;
import quickfix.field.ClearingAccount;
import quickfix.field.ClearingFirm;
import quickfix.field.ClientID;
import quickfix.field.HandlInst;
import quickfix.field.MaxShow;
import quickfix.field.MsgType;
import quickfix.field.OnBehalfOfCompID;
import quickfix.field.OnBehalfOfLocationID;
import quickfix.field.OnBehalfOfSubID;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PutOrCall;
import quickfix.field.RawData;
import quickfix.field.SecurityType;
import quickfix.field.StrikePrice;
import quickfix.field.Symbol;
import quickfix.field.TransactTime;
import quickfix.field.Username;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;

public class FixProtocolICE extends AbstractFixProtocol {
	
	private String clientID;
	/**
	 * Fixed value that newOrder and replace repeat around a pipe in OnBehalfOfCompID.
	 */
	private final String companyName = "Example Brokerage";
	private String traderUserID;
	private String traderPassword;
	private String clearingFirmID;
	/**
	 * Sent unchanged as OnBehalfOfLocationID on new and replace messages only.
	 */
	private String locationID = "DAU|Pegasus ICE";	
	
	@Override
	public void init(JpOms oms, FixOrderExecutor fixOrderExecutor) {
		super.init(oms, fixOrderExecutor);
		
		// Any exception while reading settings goes to reportFatalMsg, and the method then returns
		// normally. Settings read before the failure stay set.
		try {
			if (oms.getSettings().isSetting("SenderCompID")) {
				clientID = oms.getSettings().getString("SenderCompID");
			}
			
			if (oms.getSettings().isSetting("TraderUserID")) {
				traderUserID = oms.getSettings().getString("TraderUserID");				
			}
			
			if (oms.getSettings().isSetting("TraderPassword")) {
				traderPassword = oms.getSettings().getString("TraderPassword");				
			}			

			if (oms.getSettings().isSetting("ClearingFirmID")) {
				clearingFirmID = oms.getSettings().getString("ClearingFirmID");				
			}			
		} 
		catch (Exception e) {
			PlatformUIUtils.reportFatalMsg("ICE couldn't find settings", e);
		}			
	}

	@Override
	public String[] getVersionStrings() {
		return new String[]{"ICE"};
	}

	@Override
	public Message newOrder(Order order) {
		NewOrderSingle message = new NewOrderSingle();			
		message.setField(new ClOrdID(order.getUserReference()));
		message.setField(new ClientID(clientID)					);
		// Each value is doubled around a pipe, so trader "T1" gives OnBehalfOfSubID "T1|T1".
		message.setField(new OnBehalfOfCompID(companyName + "|" + companyName));
		message.setField(new OnBehalfOfSubID(traderUserID + "|" + traderUserID));			
		message.setField(new OnBehalfOfLocationID(locationID));			
		// Non-standard tag 9139 carries the trader user ID. cancel sends it as well.
		message.setField(new StringField(9139, traderUserID));			
		setInstrumentFields(message, order.getTradable());			
		message.setField(new HandlInst('1'));
		message.setField(getSide(order));
		message.setField(new TransactTime());			
		message.setField(new OrderQty(order.getAmount()));	
		OrdType ordType = getOrdType(order);
		message.setField(ordType);
		// MaxShow is set on every new order from the iceberg amount, which matches
		// isIcebergSupported returning true.
		message.setField(new MaxShow(order.getIcebergAmount()));
		// Set the price field if this is a limit order
		if(ordType.equals(QuickFixConstants.LIMIT_ORDER_TYPE)) {
			message.setField(getPrice(order.getTradable(), order.getPrice()));
		}			
		message.setField(getTimeInForce(order));
		// Requires the order to have an account, because its account number is read here without a
		// null check.
		message.setField(new ClearingAccount(order.getAccount().getAccountNumber()));
		message.setField(new ClearingFirm(clearingFirmID));
		
		return message;
	}
	
	/**
	 * Adds nothing, not even Symbol, unless the tradable's ext implements ICETradableExtIfc.
	 * Futures and multi-leg tradables are both tagged FUT. An option is cast to StockOption, so
	 * any tradable reporting isOption must be one. Symbol is the extension's market id as text.
	 */
	private void setInstrumentFields(Message message, Tradable tradable) {
		if (!(tradable.ext instanceof ICETradableExtIfc)) return;
		
		ICETradableExtIfc ext = (ICETradableExtIfc)tradable.ext;
		
		if(tradable.isFuture() || tradable.isMultiLeg()) {
			message.setField(new SecurityType("FUT"));
		}
		else if(tradable.isOption()) {
			StockOption option = (StockOption)tradable;
			message.setField(new SecurityType("OPT"));
			message.setField(new PutOrCall(option.isCall() ? PutOrCall.CALL : PutOrCall.PUT));
			message.setField(new StrikePrice(option.getStrikeValue()));
		}	
				
		message.setField(new Symbol(String.valueOf(ext.getMarketId())));		
	}

	protected StringField getPrice(Tradable tradable, float price) {
		// Rounds to the tradable's order price denominator (one digit by default) and drops trailing zeros
		int digits = 1;
		if (tradable.ext instanceof ICETradableExtIfc) {
			ICETradableExtIfc ext = (ICETradableExtIfc)tradable.ext;
			digits = ext.getOrderPriceDenominator();
		}
		// BigDecimal.valueOf widens the float to double, so 12.35f becomes 12.350000381469727.
		// With one digit, that rounds half-up to 12.4 and is sent as "12.4". A price of 100 at
		// scale 1 is 100.0, which strips to 1E+2, but toPlainString still sends "100".
		return new StringField(44, BigDecimal.valueOf(price).setScale(digits, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
	}

	@Override
	protected OrdType getOrdType(Order order) {
		// LMT and MARKET map directly. Any other order type falls back to limit, so newOrder and
		// replace then also send a price.
		OrdType orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
		switch(order.getOrderType()) {
			case LMT:
				orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
				break;
			case MARKET:
				orderType = QuickFixConstants.MARKET_ORDER_TYPE;
				break;
			default:
				break;
		}
		return orderType;
	}	
	
	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();		
		// The new ClOrdID comes from the update details, while OrigClOrdID points back to the
		// order's current reference.
		message.setField(new ClOrdID(details.getUserRef()));
		message.setField(new OrigClOrdID(order.getUserReference()));
		message.setField(new ClientID(clientID));
		message.setField(new OnBehalfOfCompID(companyName + "|" + companyName));
		message.setField(new OnBehalfOfSubID(traderUserID + "|" + traderUserID));			
		message.setField(new OnBehalfOfLocationID(locationID));		
		message.setField(new StringField(9139, traderUserID));			
		message.setField(new HandlInst('1'));
		setInstrumentFields(message, order.getTradable());
		// The quantity sent is the full order size, meaning the new open amount plus what is
		// already filled. For example, 3 filled and a new amount of 7 sends 10.
		message.setField(new OrderQty(details.getAmount() + order.getFillAmount()));
		OrdType ordType = getOrdType(order);
		message.setField(ordType);
		// Set the price field if this is a limit order
		if(ordType.equals(QuickFixConstants.LIMIT_ORDER_TYPE)) {
			// The price comes from the update details, not from the order's current price.
			message.setField(getPrice(order.getTradable(), details.getPrice()));
		}			
		message.setField(getSide(order));
		message.setField(getTimeInForce(order));
		message.setField(new TransactTime());
		message.set(new MaxShow(order.getIcebergAmount()));
		
		message.setField(new ClearingAccount(order.getAccount().getAccountNumber()));
		message.setField(new ClearingFirm(clearingFirmID));
		
		return message;
	}

	@Override
	public Message cancel(Order order, OMSAccount account) {
		// Carries only the IDs, client, trader tag, instrument fields and side. No quantity or
		// on-behalf-of fields are sent.
		OrderCancelRequest message = new OrderCancelRequest();
		message.setField(new ClOrdID(order.getUserReference()));
		message.setField(new OrigClOrdID(order.getUserReference()));
		message.setField(new ClientID(clientID));
		message.setField(new StringField(9139, traderUserID));			
		setInstrumentFields(message, order.getTradable());		
		message.setField(getSide(order));
		return message;
	}
	
	@Override
	public boolean logMessageSequence() {
		return true;
	}
	
	@Override
	public Message traderLogout() {
		Message message = new Message();
		// Logout is a raw message with custom type CH that carries the client ID and trader user
		// name.
		message.getHeader().setField(new MsgType("CH"));
		message.setField(new ClientID(clientID));
		message.setField(new Username(traderUserID));
		return message;
	}

	@Override
	public Message traderLogin(boolean fromGateway) {
		// Gateway connections skip the trader login once the trader has logged on
		if(fromGateway && TraderResponseParser.traderLoggedOnFirstTime) {
			return null;
		}
		
		// Login uses custom type CG and sends the trader password from settings in RawData. When
		// the gateway case above returns null, callers must not send anything.
		Message message = new Message();
		message.getHeader().setField(new MsgType("CG"));
		message.setField(new ClientID(clientID));
		message.setField(new Username(traderUserID));
		message.setField(new RawData(traderPassword));
		return message;
	}

	@Override
	public boolean isIcebergSupported() {
		return true;
	}

}

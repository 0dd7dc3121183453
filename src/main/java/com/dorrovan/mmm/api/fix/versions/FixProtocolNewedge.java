/*
 * Builds new-order, cancel and cancel/replace messages for the "Newedge" venue, mostly from FIX
 * 4.4 classes, with the single-leg replace built from the FIX 4.2 class. Multi-leg tradables get
 * the multileg message types. Each builder fills identifiers, side and time from the order, then
 * calls setTradableType, which adds the security type, CFI code, and maturity or leg details
 * depending on whether the tradable is a stock, option, future or multi-leg. The exchange
 * destination comes from a static exchange-to-code table on NewedgeSymbolProvider. Also supplies a
 * resend request starting at sequence 1.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.fix.oms.misc.JPMonthSettingsExt;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.newedge.fix.NewedgeSymbolProvider;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;

import java.math.BigDecimal;

import org.joda.time.DateTime;

import quickfix.BooleanField;
import quickfix.Group;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.BeginSeqNo;
import quickfix.field.ClOrdID;
import quickfix.field.EndSeqNo;
import quickfix.field.ExDestination;
import quickfix.field.LegMaturityMonthYear;
import quickfix.field.LegRatioQty;
import quickfix.field.LegRefID;
import quickfix.field.LegSymbol;
import quickfix.field.MaturityMonthYear;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.StrikePrice;
import quickfix.field.TransactTime;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix44.MultilegOrderCancelReplaceRequest;
import quickfix.fix44.NewOrderMultileg;
import quickfix.fix44.NewOrderSingle;
import quickfix.fix44.OrderCancelRequest;
import quickfix.fix44.ResendRequest;

public class FixProtocolNewedge extends AbstractNewOrderOnlyFixProtocol {

	@Override
	public String[] getVersionStrings() {
		return new String[]{ "Newedge" };
	}

	/**
	 * Multi-leg tradables get a NewOrderMultileg and all others a NewOrderSingle. The fields set
	 * afterwards are the same for both, and legs are added by setTradableType.
	 */
	@Override
	public Message newOrder(Order order) {
		Message message;
		
		if (order.getTradable().isMultiLeg())
			message = new NewOrderMultileg();
		else
			message = new NewOrderSingle();
      
		
		message.setField(new Account(order.getAccount().getAccountNumber()));
		message.setField(new ClOrdID(order.getUserReference()));
		message.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
		message.setField(symbolProvider.getSymbolSource());
		message.setField(getQuantity(order.getAmount()));
		message.setField(getOrdType(order));
		
		// Only MARKET orders omit the price. LMO and every other type still send one, and
		// getOrdType maps them to limit.
		if (order.getOrderType() != OrderType.MARKET){
			message.setField(getPrice(order.getPrice()));
		}
		message.setField(getSide(order));
		message.setField(getSymbol(order));
		message.setField(getTimeInForce(order));
		message.setField(new TransactTime());
		setTradableType(order.getTradable(), message);
		
		message.setField(getExchange(order));
		message.setField(getSide(order));
		message.setField(new BooleanField(1028, false)); //ManualOrderIndicator

		
		return message;
	}
	
	/**
	 * Maps the tradable's exchange to the venue's destination code through NewedgeSymbolProvider's
	 * static table.
	 */
	private ExDestination getExchange(Order order) {
		String exchangeSymbol = NewedgeSymbolProvider.exchangeSymbol.get(order.getTradable().getExchange());
		return new ExDestination (exchangeSymbol);
	}

	/**
	 * Unlike the NFX and NLX builders, this does not treat LMO as market. Only MARKET maps to
	 * market; every other type maps to limit.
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
	 * Branches are tested in the order stock, option, future, multi-leg, and a tradable matching
	 * none gets no type fields. The future and multi-leg branches cast each month settings ext to
	 * JPMonthSettingsExt, so that ext must be of that type.
	 */
	@Override
	protected void setTradableType(Tradable tradable, Message message) {
		
		if (tradable.isStock()){
			message.setField(QuickFixConstants.COMMON_STOCK_SECURITY_TYPE);
		}
		else if (tradable.isOption()){
			message.setField(QuickFixConstants.OPTION_SECURITY_TYPE);
			StockOption option = (StockOption)tradable;
			OptionMonthSettings monthSettings = option.getTradableIdentifier().getMonthSettings();
			Month month = Month.fromString(monthSettings.getMonth());
			int year = new DateTime(monthSettings.getExpirationDate()).getYear();
			// The maturity is the expiration year's digits followed directly by the month's
			// jpMonthIndex value.
			message.setField(new MaturityMonthYear(String.valueOf(String.valueOf(year) + month.jpMonthIndex)));
			message.setField(new StrikePrice(option.getStrikeValue()));
			if (option.isCall()){
				message.setField(QuickFixConstants.CALL_CFI_CODE);
			}
			else{
				message.setField(QuickFixConstants.PUT_CFI_CODE);
			}
		}//Either future or multileg composed of futures
		else if (tradable.isFuture()){
			message.setField(QuickFixConstants.FUTURE_SECURITY_TYPE);
			Future future = (Future)(tradable);
			MonthSettingsImpl monthSettings = future.getMonthSettings();
			JPMonthSettingsExt monthSettingsExt = (JPMonthSettingsExt)monthSettings.ext;
			message.setField(monthSettingsExt.mmy);
			message.setField(QuickFixConstants.FUTURE_CFI_CODE);
		}else if (tradable.isMultiLeg()){
			// The multi-leg branch sets only the CFI code, not a security type.
			message.setField(QuickFixConstants.MLEG_CFI_CODE);
			MultiLeg mLeg = (MultiLeg)tradable;
			// Adds one group under count tag 555 per leg, in leg order. Leg i takes its ratio and
			// side from index i of the multi-leg, and its LegRefID is the index starting from "0".
			for (int i=0; i<mLeg.getLegs().length; ++i){
				Future leg = mLeg.getLegs()[i];
				Group group = new Group  (555, (i+1));
				group.setField(new LegSymbol(symbolProvider.getSymbol(leg)));
				JPMonthSettingsExt monthSettingsExt = (JPMonthSettingsExt) leg.getMonthSettings().ext;
				group.setField(new LegMaturityMonthYear(monthSettingsExt.mmy.getValue()));
				group.setField(new LegRatioQty(mLeg.getQuantity(i)));
				group.setField(mLeg.getAction(i).isBuy() ? QuickFixConstants.LEG_BUY_SIDE : QuickFixConstants.LEG_SELL_SIDE);
				group.setField(new LegRefID(String.valueOf(i)));
				group.setField(QuickFixConstants.FUTURE_LEG_CFI_CODE);
				message.addGroup(group);
			}
		}
	}

	/**
	 * EndSeqNo 0 asks for every message from sequence 1 onward, because the FIX standard treats 0
	 * as no upper bound.
	 */
	@Override
	public Message requestResend (){
		return new ResendRequest (new BeginSeqNo(1), new EndSeqNo(0));
	}

	/**
	 * Sends only the original and new ClOrdID, side, time, symbol and the tradable fields. No
	 * account, quantity or price is included.
	 */
	@Override
	public Message cancel(Order order, OMSAccount account) {
		OrderCancelRequest message = new OrderCancelRequest(new OrigClOrdID(order.getUserReference()), new ClOrdID(account.getOrdersExecutor().getNextUserRef()), getSide(order), new TransactTime());
		message.set(getSymbol(order));
		setTradableType(order.getTradable(), message);
		
		return message;
	}

	/**
	 * Quantity is open plus filled: a details amount of 30 with 20 filled sends 50. Unlike
	 * newOrder, the price is always set, even for MARKET orders.
	 */
	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		Message message;
		if (order.getTradable().isMultiLeg()){
			// The handling instruction and symbol are set after construction for the multileg
			// request, while the single-leg constructor takes them directly.
			message = new MultilegOrderCancelReplaceRequest(new OrigClOrdID(order.getUserReference()), new ClOrdID(details.getUserRef()),
					getSide(order), new TransactTime(), getOrdType(order));
			message.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
			message.setField(getSymbol(order));
		}else{
			message =  new OrderCancelReplaceRequest(new OrigClOrdID(order.getUserReference()), new ClOrdID(details.getUserRef()),
					 QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE, getSymbol(order), getSide(order), new TransactTime(), getOrdType(order));
		}
		
		setTradableType(order.getTradable(), message);
		
		message.setField(new OrderQty(details.getAmount() + order.getFillAmount()));
		message.setField(getPrice(details.getPrice()));
		message.setField(new Account(order.getAccount().getAccountNumber()));
		
		message.setField(getExchange(order));
		message.setField(getTimeInForce(order));
		message.setField(new BooleanField(1028, false)); //ManualOrderIndicator


		return message;
	}

	/**
	 * BigDecimal.valueOf widens the float to double first, so 12.3456f becomes 12.345600128173828
	 * and rounds half-up to "12.346". toPlainString keeps the result out of exponent notation.
	 */
	@Override
	protected StringField getPrice(float price){
		return new StringField (44, BigDecimal.valueOf(price).setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString());
	}
}

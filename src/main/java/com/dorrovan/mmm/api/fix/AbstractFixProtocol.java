/*
 * Builds the shared parts of outgoing FIX messages from internal orders and gives default
 * implementations for the rest of FixProtocol, so a concrete protocol overrides only what its
 * venue needs. populateOrder and populateCancelReplace copy price, account, destination, time in
 * force and instrument details onto a message the caller created, using getPrice, getTimeInForce,
 * setTradableType and getSymbol. The symbol provider, symbol ID source, order ID provider and
 * DeliverToCompID are stored by setters and read while building messages. That means
 * setSymbolProvider must run before getSymbol, and setOrderIdProvider before generateID. By
 * default the message builders here return null and most support checks return false.
 */
package com.dorrovan.mmm.api.fix;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.misc.JPMonthSettingsExt;
import com.dorrovan.mmm.api.fix.oms.oe.FixOrderExecutor;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.DeliverToCompID;
import quickfix.field.ExDestination;
import quickfix.field.HandlInst;
import quickfix.field.IDSource;
import quickfix.field.MaturityMonthYear;
import quickfix.field.MsgSeqNum;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.PutOrCall;
import quickfix.field.SecurityType;
import quickfix.field.Side;
import quickfix.field.StrikePrice;
import quickfix.field.Symbol;
import quickfix.field.TimeInForce;
import quickfix.field.TransactTime;

public abstract class AbstractFixProtocol implements FixProtocol {
	/**
	 * Maps tradables to venue symbols in getSymbol; populateOrder throws a NullPointerException if
	 * it was never set.
	 */
	protected SymbolProvider symbolProvider;
	/**
	 * Optional: when it is null, populateOrder leaves the IDSource field off the message.
	 */
	protected IDSource symbolSourceId;
	/**
	 * Read only by generateID and getOrderIdProvider.
	 */
	private OrderIdProvider orderIdProvider;
	/**
	 * When set, both populate methods add it to the message, and populateOrder also picks
	 * HandlInst from the execution type.
	 */
	protected DeliverToCompID deliverToCompID;
	
	/**
	 * Ignores both arguments; an override can keep them.
	 */
	@Override
	public void init(final JpOms jpOms, final FixOrderExecutor fixOrderExecutor) {
		// do nothing
	}
	
	@Override
	public void setSymbolProvider(final SymbolProvider symbolProvider, final IDSource symbolSourceId) {
		this.symbolProvider = symbolProvider;
		this.symbolSourceId = symbolSourceId;
	}

	@Override
	public void setOrderIdProvider(final OrderIdProvider orderIdProvider) {
		this.orderIdProvider = orderIdProvider;
	}

	@Override
	public OrderIdProvider getOrderIdProvider() {
		return orderIdProvider;
	}

	/**
	 * Fills the fields common to new orders on the given message and returns that same message. It
	 * does not set quantity, order type or transaction time; getQuantity, getOrdType and
	 * getTransactTime build those fields.
	 */
	protected Message populateOrder(final Order order, final Message message) {
		if (symbolSourceId != null) {
			message.setField(symbolSourceId);
		}
		message.setField(getPrice(order.getPrice()));
		// This is the default HandlInst. It is replaced below when deliverToCompID is set, because
		// setting a field with the same tag again overwrites it.
		message.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
		message.setField(getTimeInForce(order));
		message.setField(new Account(order.getAccount().getAccountNumber()));

		// The security type comes from the tradable, and for options and futures so do the
		// maturity and contract fields.
		setTradableType(order.getTradable(), message);
		setCFICode(order.getTradable(), message);

		message.setField(new ExDestination(order.getTradable().getExchange().jpExchangeSymbol));
		message.setField(getSide(order));
		message.setField(getSymbol(order));
		
		if (deliverToCompID!=null)  {
			message.setField(deliverToCompID);
			// Only with a DeliverToCompID does HandlInst vary: IOC and FOK orders stay private,
			// while other orders become public.
			message.setField(getHandlInst(order));
		}
		
		return message;
	}

	/**
	 * Sets SecurityType by the kind of tradable. Options also get maturity month-year, strike and
	 * put/call. Futures take a prebuilt maturity field from the month settings extension, which
	 * must be a JPMonthSettingsExt or the cast throws. A tradable that is not a stock, option or
	 * future gets no fields.
	 */
	protected void setTradableType(final Tradable tradable, final Message message) {
		if (tradable.isStock()) {
			message.setField(QuickFixConstants.COMMON_STOCK_SECURITY_TYPE);
		} else if (tradable.isOption()) {
			message.setField(QuickFixConstants.OPTION_SECURITY_TYPE);
			final StockOption option = (StockOption)tradable;
			final OptionMonthSettings ms = option.getTradableIdentifier().getMonthSettings();
			final Month month = Month.fromString(ms.getMonth());
			final int year = new DateTime(ms.getExpirationDate()).getYear();
			// The value is the expiry year, taken from the expiration date, followed directly by
			// the month's jpMonthIndex as text, joined by string concatenation.
			final MaturityMonthYear mmY = new MaturityMonthYear(String.valueOf(String.valueOf(year)+ month.jpMonthIndex));
			
			message.setField(mmY);
			final StrikePrice p = new StrikePrice(option.getStrikeValue());
			message.setField(p);
			message.setField(new PutOrCall(option.isCall()?PutOrCall.CALL:PutOrCall.PUT));
		} else if (tradable.isFuture()) {   
			message.setField(QuickFixConstants.FUTURE_SECURITY_TYPE);
			MonthSettingsImpl ms = ((Future)tradable).getMonthSettings();
			JPMonthSettingsExt  ext = (JPMonthSettingsExt) ms.ext;
			message.setField(ext.mmy);
		}
	}

	/**
	 * Classifies tradables the same way as setTradableType but only returns the type. It returns
	 * null for anything that is not a stock, option or future.
	 */
	protected SecurityType getSecurityType(Tradable tradable){
		if (tradable.isStock()) {
			return QuickFixConstants.COMMON_STOCK_SECURITY_TYPE;
		} else if (tradable.isOption()) {
			return QuickFixConstants.OPTION_SECURITY_TYPE;
		} else if (tradable.isFuture()) {   
			return QuickFixConstants.FUTURE_SECURITY_TYPE;
		}
		return null;
	}
	
	/**
	 * A hook with no default behaviour; populateOrder calls it right after setTradableType, so a
	 * subclass can add instrument code fields there.
	 */
	protected void setCFICode(final Tradable tradable, final Message message) {}

	/**
	 * Builds the shared body of a cancel/replace. Quantity and price come from the update;
	 * instrument, account, destination and time in force come from the original order. Unlike
	 * populateOrder, it sets no side, symbol, IDSource or HandlInst.
	 */
	protected Message populateCancelReplace(final Order order, final OrderUpdateDetails orderUpdate, final Message message) {
		setTradableType(order.getTradable(), message);
		
		message.setField(this.getQuantity(orderUpdate.getAmount()));
		message.setField(getPrice(orderUpdate.getPrice()));
		message.setField(new Account(order.getAccount().getAccountNumber()));
		message.setField(new ExDestination(order.getTradable().getExchange().jpExchangeSymbol));
		message.setField(this.getTimeInForce(order));
		
		if (deliverToCompID!=null){
			message.setField(deliverToCompID);
		}
		
		
		return message;
	}

	protected HandlInst getHandlInst(final Order order) {
		if (order.getExecutionType().isFOK() || order.getExecutionType().isIOC())
			return QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE;

		return QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC;
	}

	/**
	 * Only LMT, IOC, FOK and GTC are mapped, with LMT sent as a day order. Any other execution
	 * type throws FixFeedException, which stops the message from being built.
	 */
	protected TimeInForce getTimeInForce(final Order order) {
		switch (order.getExecutionType()) {
		case LMT:	  return QuickFixConstants.DAY_TIME_IN_FORCE;
		case IOC:     return QuickFixConstants.IOC_TIME_IN_FORCE;
		case FOK:     return QuickFixConstants.FOK_TIME_IN_FORCE;
		case GTC:     return QuickFixConstants.GTC_TIME_IN_FORCE;
		default:
			throw new FixFeedException("Can't resolve TimeInForce for Execution Type: " + order.getExecutionType());
		}
	}
	
	@Override
	public String generateID() {
		// Throws a NullPointerException if setOrderIdProvider was never called.
		return this.orderIdProvider.generateId();
	}

	/**
	 * Emits tag 44 (Price) as text rounded half-up to two decimals. toPlainString prevents
	 * exponent notation, so 7.5 becomes "7.50".
	 */
	protected StringField getPrice(final float order) {
		return new StringField(44, BigDecimal.valueOf(order).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
	}	
	
	/**
	 * Uses the order's own timestamp, not the current time.
	 */
	protected TransactTime getTransactTime(final Order order) {
		return new TransactTime(new Date(order.getTimeInMillis()));
	}

	/**
	 * Any order that is not a buy is sent as a sell.
	 */
	protected Side getSide(final Order order) {
		if (order.isBuy()) {
			return QuickFixConstants.BUY_SIDE;
		}
		
		return QuickFixConstants.SELL_SIDE;
	}

	protected Symbol getSymbol(final Order order) {
		return getSymbol(order.getTradable());
	}

	protected Symbol getSymbol(final Tradable tradable) {
		return new Symbol(symbolProvider.getSymbol(tradable));
	}

	protected OrderQty getQuantity(final int size) {
		return new OrderQty(size);
	}

	protected OrdType getOrdType(final Order order) {
		// Always a limit order, whatever the execution type.
		return QuickFixConstants.LIMIT_ORDER_TYPE;
	}

	/**
	 * Returns null by default, as do the other message builders below unless a subclass overrides
	 * them.
	 */
	@Override
	public Message requestResend() {
		return null;
	}
	
	@Override
	public void setDeliverToCompId(final DeliverToCompID deliverToCompID) {
		this.deliverToCompID = deliverToCompID;
	}
	
	
	@Override 
	public Message securityDefinitionRequest(final String tradableKey, final TradableType tradableType, final String algoGroup) {
		return null;
	}

	@Override
	public Collection<Message> getPosition(OMSAccount account) {
		return null;
	}

	@Override
	public Collection<Message> getOpenOrders(OMSAccount account) {
		return null;
	}

	@Override
	public Collection<Message> registerForAccountData(OMSAccount account) {
		return null;
	}

	@Override
	public Message marketDataRequest(Collection<Tradable> tradable) {
		return null;
	}

	@Override
	public Message securityStatusRequest(final Tradable tradable) {
		return null;
	}
	
	// forex
	@Override
	public List<Message> quoteRequest(final Set<Pair<Currency, Currency>> currencyPairs) {
		return null;
	}
	
	@Override
	public List<Message> quoteUnSubscribeRequest(final Set<Pair<Currency,Currency>> currencyPairs) {
		return null;
	}

	@Override
	public Message swapRequest(final Currency leadCurrency, final Currency baseCurrency, final Date nearDate, final Date farDate, final int amount) {
		return null;
	}

	@Override
	public Message executeSwap(final Currency leadCurrency, final Currency baseCurrency, final Date nearDate, final Date farDate, final int amount, String nearPrice, String farPrice, BuySell leadAction, String quoteId, String quoteClientId) {
		return null;
	}
	// end forex

	@Override
	public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
		// Reports no support, which fits the null default of deleteAllOpenOrders.
		return false;
	}
	
	@Override
	public Message deleteAllOpenOrders(final OMSAccount account, TradableType tradablesType) {
		return null;
	}

	@Override
	public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
		return false;
	}
	
	@Override
	public List<Message> deleteAllOpenOrdersForBaseAsset(final OMSAccount account, final TradableType tradablesType, final BaseAsset baseAsset) {
		return null;
	}

	@Override
	public Message networkSystemStatusRequest() {
		return null;
	}

	@Override
	public Message tradingSessionStatusRequest() {
		return null;
	}

	@Override
	public boolean isTwoSideQuoteSupported() {
		return false;
	}
	
	@Override
	public Message newTwoSidedQuote(TwoSidedQuote quote) {
		return null;
	}
	
	@Override
	public Message modifyTwoSidedQuote(TwoSidedQuote oldQuote, TwoSidedQuote newQuote) {
		return null;
	}

	@Override
	public Message cancelTwoSidedQuote(TwoSidedQuote quote) {
		return null;
	}


	@Override
	public boolean canModifyTwoSidedQuote(TwoSidedQuote quote, float newBuyPrice, int newBuyAmount, float newSellPrice, int newSellAmount) {
		// Allows every modification by default.
		return true;
	}

	@Override
	public boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote quote, float newBuyPrice, int newBuyAmount, float newSellPrice, int newSellAmount) {
		// By default, every modify asks for a fresh user reference.
		return true;
	}

	
	
	@Override
	public Message newRegistrationInstructions(String tradingAccount, BaseAsset baseAsset, TradableType tradableType) throws Exception {
		return null;
	}

	@Override
	public Message applicationMessageRequest(final Map<String, Long> applicationIdsToSequence) {
		return null;
	}

	@Override
	public Message quoteRequest(final Tradable tradable, final int quoteQuantity) {
		return null;
	}

	@Override
	public boolean logMessageSequence() {
		return false;
	}

	@Override
	public Message executeMassQuote(MassQuote quote) {
		return null;
	}
	
	@Override
	public int extractMsgNum(Message message) throws FieldNotFound{
		// Reads MsgSeqNum (tag 34) from the header and throws FieldNotFound when the header lacks
		// it.
		return message.getHeader().getField(new MsgSeqNum()).getValue();
	}
	
	/**
	 * Signals to the exchange whether the oms can trade (is ready) or is halted.
	 * @param ready true if the oms is ready to trade
	 */
	@Override
	public Message readyToTrade(boolean ready){
		return null;
	}

	/**
	 * Returns the value used for the IDSource field.
	 */
	protected IDSource getSymbolSourceId(){
		return this.symbolSourceId;
	}

	@Override
	public Message traderLogout() {
		return null;
	}

	@Override
	public Message traderLogin(boolean fromGateway) {
		return null;
	}
	
	@Override
	public boolean isIcebergSupported(){
		// Iceberg orders are reported as unsupported unless a subclass overrides this.
		return false;
	}
}

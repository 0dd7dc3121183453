/*
 * Base implementation of FixOnixProtocol that fills OnixS FIX messages for new orders and
 * cancel/replace requests, and gives every other protocol operation a default that returns null,
 * false or true, or does nothing. populateOrder and populateCancelReplace write standard tags onto
 * a message the caller created, using setTradableType for instrument fields and helpers that map
 * side, time in force and handling to FixOnixConstants codes. Symbols and order ids come from
 * providers given through setSymbolProvider and setOrderIdProvider, which must be called before
 * populateOrder or generateID; an optional DeliverToCompID adds tag 128 and changes HandlInst.
 */
package com.dorrovan.mmm.api.fixonix;

import biz.onixs.fix.parser.Message;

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
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.OrderIdProvider;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.oms.misc.JPMonthSettingsExt;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.fixonix.oms.oe.FixOnixOrderExecutor;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public abstract class AbstractFixOnixProtocol implements FixOnixProtocol {

    /**
     * Only the MsgType and the FIX version from getVersion are set here; no logon fields are
     * added.
     */
    public Message logon(){
        return Message.create("A", getVersion());
    }

    /**
     * Fills the message in place and returns the same instance; it does not set quantity, ClOrdID
     * or OrdType, and it writes order.getPrice() as is, unlike populateCancelReplace, which rounds
     * through getPrice. Execution types other than LMT, IOC, FOK and GTC make getTimeInForce throw
     * FixFeedException.
     */
    protected Message populateOrder(Order order, Message message) {
        // Tag 22 is written only when setSymbolProvider was given a non-null source id.
        if (symbolSourceId != null) {
            // SecurityIDSource
            message.set(22, symbolSourceId);
        }

        // Price, HandlInst, TimeInForce
        message.set(44, order.getPrice());
        // HandlInst starts as the private value and is set again further down only when a
        // DeliverToCompID is configured.
        message.set(21, FixOnixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
        message.set(59, getTimeInForce(order));

        // Account
        message.set(1, order.getAccount().getAccountNumber());

        // setCFICode is an empty hook here, so only setTradableType adds instrument fields unless
        // a subclass overrides it.
        setTradableType(order.getTradable(), message);
        setCFICode(order.getTradable(), message);

        // ExDestination
        message.set(100, order.getTradable().getExchange().jpExchangeSymbol);

        // Side, Symbol
        message.set(54, getSide(order));
        message.set(55, getSymbol(order));

        if(deliverToCompID != null) {
            // DeliverToCompID, HandlInst
            message.set(128, deliverToCompID);
            // getHandlInst keeps the private value for FOK and IOC orders and gives every other
            // execution type the public value.
            message.set(21, getHandlInst(order));
        }

        return message;
    }

    /**
     * Writes SecurityType and the maturity fields according to the tradable kind; a tradable that
     * is none of stock, option or future leaves the message unchanged.
     */
    protected void setTradableType(Tradable tradable, Message message) {
        // SecurityType (167), MaturityMonthYear (200), StrikePrice (202), PutOrCall (201)
        if (tradable.isStock()) {
            message.set(167, FixOnixConstants.COMMON_STOCK_SECURITY_TYPE);
        } else if (tradable.isOption()) {
            message.set(167, FixOnixConstants.OPTION_SECURITY_TYPE);
            StockOption option = (StockOption) tradable;
            OptionMonthSettings monthSettingsExt = option.getTradableIdentifier().getMonthSettings();
            Month month = Month.fromString(monthSettingsExt.getMonth());
            int year = new DateTime(monthSettingsExt.getExpirationDate()).getYear();
            // MaturityMonthYear for an option joins the expiration year, taken in Joda's default
            // time zone, directly with the month's jpMonthIndex; the month comes from the month
            // setting's name, not from the expiration date.
            message.set(200, String.valueOf(String.valueOf(year) + month.jpMonthIndex));
            message.set(202, option.getStrikeValue());
            message.set(201, option.isCall() ? FixOnixConstants.CALL : FixOnixConstants.PUT);
        } else if (tradable.isFuture()) {
            message.set(167, FixOnixConstants.FUTURE_SECURITY_TYPE);
            Future future = (Future) tradable;
            MonthSettingsImpl monthSettingsExt = future.getMonthSettings();
            // The future's month settings must carry a JPMonthSettingsExt, or this cast throws
            // ClassCastException; its mmy value is written as MaturityMonthYear unchanged.
            JPMonthSettingsExt jpMonthSettingsExt = (JPMonthSettingsExt) monthSettingsExt.ext;
            message.set(200, jpMonthSettingsExt.mmy.getValue());
        }
    }

    /**
     * Checks stock, option and future in the same order as setTradableType, returning null for any
     * other tradable.
     */
    protected String getSecurityType(Tradable tradable){
        if (tradable.isStock()) {
            return FixOnixConstants.COMMON_STOCK_SECURITY_TYPE;
        } else if (tradable.isOption()) {
            return FixOnixConstants.OPTION_SECURITY_TYPE;
        } else if (tradable.isFuture()) {
            return FixOnixConstants.FUTURE_SECURITY_TYPE;
        } else {
            return null;
        }
    }

    protected void setCFICode(Tradable tradable, Message message){
    	
    }

    /**
     * Unlike populateOrder, this sets OrderQty from the update details and rounds their price with
     * getPrice, and writes no side, symbol, HandlInst or SecurityIDSource; DeliverToCompID is
     * added when configured, without touching HandlInst.
     */
    protected Message populateCancelReplace(Order order, OrderUpdateDetails orderUpdateDetails, Message message) {
        setTradableType(order.getTradable(), message);

        // OrderQty, Price
        message.set(38, orderUpdateDetails.getAmount());
        message.set(44, getPrice(orderUpdateDetails.getPrice()));

        // Account
        message.set(1, order.getAccount().getAccountNumber());

        // ExDestination, TimeInForce
        message.set(100, order.getTradable().getExchange().jpExchangeSymbol);
        message.set(59, getTimeInForce(order));
        if(deliverToCompID != null) {
            message.set(128, deliverToCompID);
        }

        return message;
    }

    protected String getHandlInst(Order order) {
    	return ((order.getExecutionType().isFOK()) || (order.getExecutionType().isIOC()))?FixOnixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE:FixOnixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC;
    }

    /**
     * Maps LMT to a day order and IOC, FOK and GTC to their own codes; any other execution type
     * throws FixFeedException, so such orders cannot be populated.
     */
    protected String getTimeInForce(Order order) {
        switch (order.getExecutionType()) {
            case LMT:
                return FixOnixConstants.DAY_TIME_IN_FORCE;
            case IOC:
                return FixOnixConstants.IOC_TIME_IN_FORCE;
            case FOK:
                return FixOnixConstants.FOK_TIME_IN_FORCE;
            case GTC:
                return FixOnixConstants.GTC_TIME_IN_FORCE;
            default:
                throw new FixFeedException("Can't resolve TimeInForce for Execution Type: "
                        + order.getExecutionType());
        }
    }

    /**
     * Delegates to the provider from setOrderIdProvider, which must have been set first.
     */
    public String generateID() {
        return orderIdProvider.generateId();
    }

    protected String getPrice(float orderPrice) {
        // Rounds half up to two decimals and prints without an exponent; the float is widened to
        // double first, so 1.005f, stored as about 1.00499999, becomes "1.00", while 2.5f gives
        // "2.50".
        return BigDecimal.valueOf(orderPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    protected String getTransactTime(Order order) {
        // Formatted with the FIX timestamp pattern of transactTimeFormat.
        return transactTimeFormat.format(new Date(order.getTimeInMillis()));
    }

    protected String getSide(Order order) {
        return order.isBuy() ? FixOnixConstants.BUY_SIDE : FixOnixConstants.SELL_SIDE;
    }

    protected String getSymbol(Order order) {
        return getSymbol(order.getTradable());
    }

    protected String getSymbol(Tradable tradable) {
        return symbolProvider.getSymbol(tradable);
    }

	/**
	 * Every order is sent as a limit order by default, whatever its execution type.
	 */
	protected String getOrdType(Order order) {
		return FixOnixConstants.LIMIT_ORDER_TYPE;
	}

    /**
     * No-op here, so the OMS and executor passed in are not stored.
     */
    public void init(OnixOms oms, FixOnixOrderExecutor fixOrderExecutor) {
    }

    /**
     * A null symbolSourceId leaves tag 22 out of new orders.
     */
    public void setSymbolProvider(SymbolProvider symbolProvider, String symbolSourceId) {
        this.symbolProvider = symbolProvider;
        this.symbolSourceId = symbolSourceId;
    }

    public void setOrderIdProvider(OrderIdProvider orderIdProvider) {
        this.orderIdProvider = orderIdProvider;
    }

    public OrderIdProvider getOrderIdProvider(){
        return orderIdProvider;
    }

    /**
     * This and the request builders below return null, and the capability checks false, unless a
     * subclass overrides them.
     */
    public Message requestResend(){
        return null;
    }

    protected SymbolProvider symbolProvider;
    /**
     * Private, so subclasses reach it only through getOrderIdProvider; null until
     * setOrderIdProvider is called.
     */
    private OrderIdProvider orderIdProvider;

    protected String symbolSourceId;
    protected String deliverToCompID;
    protected final SimpleDateFormat transactTimeFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");

    public void setDeliverToCompId(String compId){
        // A non-null id makes both populate methods add tag 128, and makes populateOrder recompute
        // HandlInst.
        deliverToCompID = compId;
    }

    public Collection<Message> getPosition(OMSAccount account) {
        return null;
    }

    public Collection<Message> getOpenOrders(OMSAccount account) {
        return null;
    }

    public Collection<Message> registerForAccountData(OMSAccount account) {
        return null;
    }

    public Message securityDefinitionRequest(String reqId, TradableType tradableType, String market){
        return null;
    }

    public Message marketDataRequest(Collection<Tradable> tradables) {
        return null;
    }

    public Message securityStatusRequest(Tradable tradables) {
        return null;
    }

    protected String getSymbolSourceId(){
        return this.symbolSourceId;
    }

	public List<Message> quoteRequest(Set<Pair<Currency, Currency>> currencyPairs) {
		return null;
	}

	public List<Message> quoteUnSubscribeRequest(
			Set<Pair<Currency, Currency>> currencyPairs) {
		return null;
	}

	public Message swapRequest(Currency leadCurrency,
			Currency baseCurrency, Date settlementDate1,Date settlementDate2, int buySell) {
		return null;
	}

	public Message executeSwap(Currency leadCurrency, Currency baseCurrency ,Date settlementDate1, Date settlementDate2,
			int buySell, String leggPrice1, String leggPrice2,
			BuySell leadCurrencyAction, String bidUserRef, String askUserRef) {
		return null;
	}
	
	/**
	 * Bulk deletion is reported as unsupported for every tradable type, and the matching builders
	 * return null.
	 */
	public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
		return false;
	}

	public Message deleteAllOpenOrders(OMSAccount account, TradableType tradableType) {
		return null;
	}
	
	public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
		return false;
	}

	public List<Message> deleteAllOpenOrdersForBaseAsset(
			OMSAccount account, TradableType baseAssetType, BaseAsset baseAsset) {
		return null;
	}

    public Message traderLogout() {
        return null;
    }

	public Message traderLogin(boolean firstTime) {
		return null;
	}

    public Message networkSystemStatusRequest(){
        return null;
    }

    public Message tradingSessionStatusRequest(){
        return null;
    }

    /**
     * Two side quotes
     */
    public boolean isTwoSideQuoteSupported(){
        return false;
    }

    public Message newTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
        return null;
    }

    public Message modifyTwoSidedQuote(TwoSidedQuote newTwoSidedQuote, TwoSidedQuote existingTwoSidedQuote) {
        return null;
    }

    public Message cancelTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
        return null;
    }

    /**
     * Both two-sided quote checks answer true by default, even though isTwoSideQuoteSupported
     * answers false.
     */
    public boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote existingTwoSidedQuote, float newBuyPrice, int newBuyAmount, float newSellPrice, int newSellAmount) {
        return true;
    }

    public boolean canModifyTwoSidedQuote(TwoSidedQuote existingTwoSidedQuote, float newBuyPrice, int newBuyAmount, float newSellPrice, int newSellAmount) {
        return true;
    }

    public Message newRegistrationInstructions(String id, BaseAsset baseAsset, TradableType tradableType) throws Exception {
        return null;
    }

    public Message applicationMessageRequest(Map<String, Long> applIDs) {
        return null;
    }

    public Message quoteRequest(Tradable tradable, int side) {
        return null;
    }

    public boolean logMessageSequence(){
        return false;
    }
    public Message executeMassQuote(MassQuote massQuote) {
        return null;
    }
    public long extractMsgNum(Message message){
        return message.getSeqNum();
    }
    public Message readyToTrade(boolean isReady){
        return null;
    }

    /**
     * Empty by default, so the last application id and sequence number are ignored.
     */
    @Override
    public void setApplIdAndSeq(String lastApplID, String lastSeqNum) {
    }
}

/*
 * Declares the version-specific FIX protocol operations for the Onix engine. Most methods build a
 * biz.onixs Message, or a collection or list of them, for one request: logon, orders, quotes,
 * swaps, account data, market data and session control. The remaining methods set or read
 * per-connection state such as the symbol provider, order-id provider, deliver-to CompID and
 * application id and sequence. A few boolean queries report whether an optional message kind is
 * supported. Implementations receive their OMS and order executor through init.
 */
package com.dorrovan.mmm.api.fixonix;

import biz.onixs.fix.dictionary.Version;
import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.fix.OrderIdProvider;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.fixonix.oms.oe.FixOnixOrderExecutor;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface FixOnixProtocol
{
	/**
	 * Hands the implementation the OMS and order executor it works with; both are supplied
	 * together in one call.
	 */
	void init(OnixOms oms_, FixOnixOrderExecutor oe_);

    String getVersionString();

    Version getVersion();

    Message logon();

    Message newOrder(Order order_);

    Message replace(Order order_, OrderUpdateDetails updateDetails_);

    Message cancel(Order order_, OMSAccount account_);

    /**
     * The symbol provider is given together with a target CompID, so symbol lookup can be bound to
     * one counterparty.
     */
    void setSymbolProvider(SymbolProvider symbolProvider_, String targetCompID_);

    String generateID();

    void setOrderIdProvider(OrderIdProvider orderIdProvider_);

    OrderIdProvider getOrderIdProvider();

    Message requestResend();

    void setDeliverToCompId(String deliverToCompId_);

    /**
     * Position, open-order and account-data requests may each need several messages for one
     * account, hence the collection results.
     */
    Collection<Message> getPosition(OMSAccount account_);

    Collection<Message> getOpenOrders(OMSAccount account_);

    Collection<Message> registerForAccountData(OMSAccount account_);

    Message securityDefinitionRequest(String targetCompId_, TradableType tradableType_, String unsolicitedIndicator_);

    Message marketDataRequest(Collection<Tradable> tradables_);

    Message securityStatusRequest(Tradable tradable_);

    /**
     * Takes a set of currency pairs and returns a list, so duplicate pairs are already collapsed
     * by the set before messages are built.
     */
    List<Message> quoteRequest(Set<Pair<Currency, Currency>> currenciesPairsSet_);

    List<Message> quoteUnSubscribeRequest(Set<Pair<Currency, Currency>> currencyPairsInSet_);

    Message swapRequest(Currency leg1Currency, Currency leg2Currency, Date firstSettlementDate, Date secondSettlementDate, int tenorMonthsCount);

    /**
     * Price is passed as a String and quantity as an int, unlike the float prices used for
     * two-sided quotes below.
     */
    Message executeSwap(Currency leg1Currency, Currency leg2Currency, Date firstSettlementDate, Date secondSettlementDate, int quantity, String onixRef, String quoteIdClientTag, BuySell buySell, String price, String routingId);

    /**
     * Declared beside deleteAllOpenOrders, which takes the same tradable type.
     */
    boolean isDeleteAllOpenOrdersSupported(TradableType tradableType_);

    Message deleteAllOpenOrders(OMSAccount account_, TradableType tradableType_);

    boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType);

    List<Message> deleteAllOpenOrdersForBaseAsset(OMSAccount account_, TradableType tradableType_, BaseAsset baseAsset_);

    Message networkSystemStatusRequest();

    Message tradingSessionStatusRequest();

    boolean isTwoSideQuoteSupported();

    Message newTwoSidedQuote(TwoSidedQuote quote_);

    Message modifyTwoSidedQuote(TwoSidedQuote oldQuote_, TwoSidedQuote updatedQuote_);

    Message cancelTwoSidedQuote(TwoSidedQuote quote_);

    /**
     * Both this method and canModifyTwoSidedQuote receive the quote plus its previous bid and ask
     * price and lots, so the decision can compare old against new values.
     */
    boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote twoSidedQuote_, float prevBidPrice_, int prevBidLots_, float prevAskPrice_, int prevAskLots_);

    boolean canModifyTwoSidedQuote(TwoSidedQuote twoSidedQuote_, float prevBidPrice_, int prevBidLots_, float prevAskPrice_, int prevAskLots_);

    /**
     * The only method in the interface declared to throw a checked exception.
     */
    Message newRegistrationInstructions(String unsolicitedIndicator_, BaseAsset baseAsset_, TradableType tradableType_) throws Exception;

    Message applicationMessageRequest(Map<String, Long> startSequenceNumbers_);

    Message quoteRequest(Tradable tradable_, int quantity_);

    boolean logMessageSequence();

    Message executeMassQuote(MassQuote massQuote_);

    /**
     * Returns a long number taken from a received message.
     */
    long extractMsgNum(Message message_);

    Message readyToTrade(boolean setActive_);

    Message traderLogout();

    Message traderLogin(boolean resetSeqNumFlag_);

    void setApplIdAndSeq(String applId_, String applSeqNum_);
}

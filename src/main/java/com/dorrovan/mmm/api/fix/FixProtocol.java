package com.dorrovan.mmm.api.fix;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.oe.FixOrderExecutor;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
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

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.DeliverToCompID;
import quickfix.field.IDSource;

/**
 * Builds the outgoing FIX messages for one counterparty dialect. Callers check the is...Supported
 * methods before using the optional operations.
 */
public interface FixProtocol {

    void init(JpOms jpOMS, FixOrderExecutor orderExecutor);

    String[] getVersionStrings();

    Message newOrder(Order order);

    Message replace(Order order, OrderUpdateDetails orderUpdateDetails);

    Message cancel(Order order, OMSAccount account);

    void setSymbolProvider(SymbolProvider symbolProvider, IDSource symbolIdSourceTag);

    String generateID();

    void setOrderIdProvider(OrderIdProvider orderIdProvider);

    /**
     * @return The orderIdProvider to get the id of the orders from, have to create the order id before sending the order if the provider returns an external provider
     */
    OrderIdProvider getOrderIdProvider();

    Message requestResend();

    /**
     * All outgoing fix messages, if this is set, will have the delivery target id set to this ID
     */
    void setDeliverToCompId(DeliverToCompID deliverToCompId);

    /**
     * This method should request the opening positions for the accounts, this should be raised when a new account is added and listeners
     * should be called with this, this should be called on login for each account too (other than the ones loaded from the customer data)
     */
    Collection<Message> getPosition(OMSAccount account);

    /**
     * request open orders for account.
     */
    Collection<Message> getOpenOrders(OMSAccount account);

    /**
     * register for account updates
     */
    Collection<Message> registerForAccountData(OMSAccount account);

    Message securityDefinitionRequest(String tradable, TradableType tradableType, String exchange);

    Message marketDataRequest(Collection<Tradable> collection);

    Message securityStatusRequest(Tradable tradable);

    /**
     * request market data
     */
    List<Message> quoteRequest(Set<Pair<Currency, Currency>> set);

    /**
     * unsubscribe from market data
     */
    List<Message> quoteUnSubscribeRequest(Set<Pair<Currency, Currency>> set);

    /**
     * request swap data
     */
    Message swapRequest(Currency currency1, Currency currency2, Date settlementDate1, Date settlementDate2, int quantity);

    /**
     * execute swap
     */
    Message executeSwap(Currency currency1, Currency currency2, Date settlementDate1, Date settlementDate2, int quantity, String account,
                        String counterparty, BuySell buySell, String userRef, String requestID);

    /**
     * Callers should check this before calling deleteAllOpenOrders for the same tradable type.
     */
    boolean isDeleteAllOpenOrdersSupported(TradableType tradableType);

    Message deleteAllOpenOrders(OMSAccount account, TradableType tradableType);

    /**
     * Is open orders can be cancelled per base asset based on tradables type
     */
    boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType);

    /**
     * When delete all open orders isn't supported this message should be send to delete one by one each order that for each base asset
     */
    List<Message> deleteAllOpenOrdersForBaseAsset(OMSAccount account, TradableType tradableType, BaseAsset baseAsset);

    Message networkSystemStatusRequest();

    Message tradingSessionStatusRequest();

    boolean isTwoSideQuoteSupported();

    Message newTwoSidedQuote(TwoSidedQuote twoSidedOrder);

    Message modifyTwoSidedQuote(TwoSidedQuote old, TwoSidedQuote twoSidedOrder);

    Message cancelTwoSidedQuote(TwoSidedQuote twoSidedOrder);

    /**
     * Tells whether changing a two-sided quote to these prices and quantities needs a new user
     * reference.
     */
    boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote twoSidedQuote, float newBidPrice, int newBidQuantity, float newAskPrice,
                                                     int newAskQuantity);

    boolean canModifyTwoSidedQuote(TwoSidedQuote oldTwoSidedQuote, float newBidPrice, int newBidQuantity, float newAskPrice, int newAskQuantity);

    Message newRegistrationInstructions(String crdBroker, BaseAsset baseAsset, TradableType tradableType) throws Exception;

    Message applicationMessageRequest(Map<String, Long> applicationMsgIDs);

    Message quoteRequest(Tradable tradable, int quoteRequestType);

    boolean logMessageSequence();

    Message executeMassQuote(MassQuote massQuote);

    /**
     * Reads the message sequence number out of a message and throws FieldNotFound when that field
     * is absent.
     */
    int extractMsgNum(Message msg) throws FieldNotFound;

    Message readyToTrade(boolean readyToTrade);

    Message traderLogout();

    Message traderLogin(boolean neededForFirstLogin);

    boolean isIcebergSupported();
}

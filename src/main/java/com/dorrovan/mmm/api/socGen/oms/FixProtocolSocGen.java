/*
 * Builds the outgoing FIX 4.4 messages: market data subscriptions per currency pair, swap quote
 * requests, and orders that deal on prices quoted earlier. newOrder depends on the market data
 * processor having stored quote ids and price strings in the tradable's ext; a buy uses the ask
 * quote and a sell uses the bid quote. Swap quotes are requested with swapRequest, and executeSwap
 * then sends an order carrying the quote id and prices the caller took from the answer. Request
 * ids come from a static counter, so they keep counting across all instances.
 */
package com.dorrovan.mmm.api.socGen.oms;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.socGen.fixdata.SocGenTradableExt;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.userref.JPUserRefGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import quickfix.Message;
import quickfix.StringField;
import quickfix.field.ClOrdID;
import quickfix.field.ClientID;
import quickfix.field.Currency;
import quickfix.field.FutSettDate;
import quickfix.field.FutSettDate2;
import quickfix.field.HandlInst;
import quickfix.field.InstrRegistry;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.MDUpdateType;
import quickfix.field.MarketDepth;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.OrderQty2;
import quickfix.field.Price;
import quickfix.field.Price2;
import quickfix.field.QuoteID;
import quickfix.field.QuoteReqID;
import quickfix.field.SecurityType;
import quickfix.field.Side;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.field.TransactTime;
import quickfix.fix44.MarketDataRequest;
import quickfix.fix44.NewOrderSingle;
import quickfix.fix44.QuoteRequest;

public class FixProtocolSocGen extends AbstractFixProtocol {

    /**
     * Both are static, so every instance draws from one id sequence; the counter starts at 0 and
     * the first generated id is based on 1.
     */
    private static final JPUserRefGenerator userRefGenerator = new JPUserRefGenerator();
    private static final AtomicLong userReferenceCounter = new AtomicLong(0);

    public String[] getVersionStrings() {
        return new String[]{"SocGen"};
    }

    /**
     * The order deals on the last quote received for its tradable, so the matching side of the
     * market data must already have arrived.
     */
    public Message newOrder(Order order) {

        NewOrderSingle message = new NewOrderSingle();

        // The order's user reference serves as ClOrdID, which lets execution reports be matched
        // back to this order.
        message.setField(new ClOrdID(order.getUserReference()));

        FxPair tradable = (FxPair)order.getTradable();

        message.setField(new OrdType(OrdType.PREVIOUSLY_QUOTED));
        message.setField(new ClientID("DEMOFX"));

        SocGenTradableExt ext = (SocGenTradableExt)tradable.ext;
        // A buy takes the offer side and a sell takes the bid side, the same choice as for the
        // price below, so quote id and price always come from one side.
        message.setField(new QuoteID(order.getBuySell().isBuy() ? ext.askQuoteId : ext.bidQuoteId));

        message.setField(new SecurityType(SecurityType.FOREIGN_EXCHANGE_CONTRACT));
        message.setField(new HandlInst(HandlInst.AUTOMATED_EXECUTION_ORDER_PUBLIC));
        message.setField(new Symbol(symbolProvider.getSymbol(tradable)));
        message.setField(new Currency(tradable.getLeadCurrency().getBloombergName()));
        message.setField(new FutSettDate("SP"));
        message.setField(getSide(order));
        message.setField(new OrderQty(order.getAmount()));
        // The price goes in as a plain StringField under the Price tag, carrying the text stored
        // from the snapshot instead of a double that could change its digits.
        message.setField(new StringField(Price.FIELD, order.getBuySell().isBuy() ? ext.askPrice : ext.bidPrice)); // order price
        message.setField(new TransactTime());

        return message;
    }

    @Override
    public Message replace(Order order, OrderUpdateDetails details) {
        return null;
    }

    @Override
    public Message cancel(Order order, OMSAccount account) {
        return null;
    }

    @Override
    public List<Message> quoteRequest(Set<Pair<com.dalrolio.capital.model.enums.Currency, com.dalrolio.capital.model.enums.Currency>> currencyPairs) {

        List<Message> quoteRequests = new ArrayList<Message>();

        for (Pair<com.dalrolio.capital.model.enums.Currency, com.dalrolio.capital.model.enums.Currency> currencyPair : currencyPairs) {

            MarketDataRequest request = new MarketDataRequest();

            request.set(new MDReqID(generateNextID()));
            // Snapshot plus updates, top-of-book depth and full-refresh updates mean the answers
            // arrive as full snapshots, the message type the market data processor parses.
            request.set(new SubscriptionRequestType(SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES));
            request.set(new MarketDepth(1));
            request.set(new MDUpdateType(MDUpdateType.FULL_REFRESH));

            // Two entry-type groups subscribe to both bid and offer, the two entry types that
            // updateMarketData handles.
            MarketDataRequest.NoMDEntryTypes bidGroup = new MarketDataRequest.NoMDEntryTypes();
            bidGroup.set(new MDEntryType(MDEntryType.BID));
            request.addGroup(bidGroup);

            MarketDataRequest.NoMDEntryTypes askGroup = new MarketDataRequest.NoMDEntryTypes();
            askGroup.set(new MDEntryType(MDEntryType.OFFER));
            request.addGroup(askGroup);

            MarketDataRequest.NoRelatedSym symbolGroup = new MarketDataRequest.NoRelatedSym();
            // The symbol is the two currency codes joined by a slash, e.g. codes EUR and USD give
            // EUR/USD.
            symbolGroup.set(new Symbol(currencyPair.getFirst().getBloombergName() + "/" + currencyPair.getSecond().getBloombergName()));
            symbolGroup.set(new InstrRegistry("DEMOFX"));
            symbolGroup.set(new SecurityType(SecurityType.FOREIGN_EXCHANGE_CONTRACT));
            request.addGroup(symbolGroup);

            quoteRequests.add(request);
        }

        return quoteRequests;
    }

    @Override
    public Message swapRequest(com.dalrolio.capital.model.enums.Currency leadCurrency, com.dalrolio.capital.model.enums.Currency baseCurrency,
                               Date date1, Date date2, int amount) {

        QuoteRequest request = new QuoteRequest();

        request.set(new QuoteReqID(generateNextID()));
        request.setField(new OrdType(OrdType.FOREX_SWAP));

        QuoteRequest.NoRelatedSym symbolGroup = new QuoteRequest.NoRelatedSym();
        symbolGroup.set(new Symbol(leadCurrency.getBloombergName() + "/" + baseCurrency.getBloombergName()));
        symbolGroup.set(new Currency(leadCurrency.getBloombergName()));
        symbolGroup.set(new OrderQty(amount));
        symbolGroup.set(new OrderQty2(amount));
        symbolGroup.set(new Side('0'));
        symbolGroup.setField(new FutSettDate(DateUtils.dateToString(date1, "yyyyMMdd")));
        symbolGroup.setField(new FutSettDate2(DateUtils.dateToString(date2, "yyyyMMdd")));
        request.addGroup(symbolGroup);

        return request;
    }

    @Override
    public Message executeSwap(com.dalrolio.capital.model.enums.Currency leadCurrency, com.dalrolio.capital.model.enums.Currency baseCurrency,
                               Date date1, Date date2, int amount, String price1, String price2, BuySell leadAction,
                               String quoteId, String quoteClientId) {

        NewOrderSingle message = new NewOrderSingle();

        message.setField(new ClOrdID(quoteClientId));
        message.setField(new OrdType(OrdType.FOREX_PREVIOUSLY_QUOTED));
        message.setField(new ClientID("DEMOFX"));
        message.setField(new QuoteID(quoteId));
        message.setField(new SecurityType(SecurityType.FOREIGN_EXCHANGE_CONTRACT));
        message.setField(new HandlInst(HandlInst.AUTOMATED_EXECUTION_ORDER_PUBLIC));
        String symbol = leadCurrency.getBloombergName() + "/" + baseCurrency.getBloombergName();
        message.setField(new Symbol(symbol));
        message.setField(new Currency(leadCurrency.getBloombergName()));
        message.setField(new FutSettDate("SP"));

        message.setField(leadAction.isBuy() ? QuickFixConstants.BUY_SIDE : QuickFixConstants.SELL_SIDE);
        message.setField(new OrderQty(amount));
        message.setField(new OrderQty2(amount));

        message.setField(new StringField(Price.FIELD, price1));
        message.setField(new StringField(Price2.FIELD, price2));
        // Setting FutSettDate a second time replaces the earlier value in the field map, so the
        // order carries the formatted near-leg date.
        message.setField(new FutSettDate(DateUtils.dateToString(date1, "yyyyMMdd")));
        message.setField(new FutSettDate2(DateUtils.dateToString(date2, "yyyyMMdd")));
        message.setField(new TransactTime());

        return message;

    }

    @Override
    public List<Message> quoteUnSubscribeRequest(Set<Pair<com.dalrolio.capital.model.enums.Currency, com.dalrolio.capital.model.enums.Currency>> currencyPairs) {
        return null;
    }

    /**
     * The counter is incremented before each use, so successive calls generate ids from 1, 2, 3
     * and so on.
     */
    private String generateNextID() {
        return userRefGenerator.generate(userReferenceCounter.incrementAndGet());
    }


}

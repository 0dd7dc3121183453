/*
 * Turns the OMS's orders, two-sided quotes and subscription needs into FIX 5.0 messages, and
 * listens to quote lifecycle events. Orders go out as NewOrderSingle, OrderCancelReplaceRequest
 * and OrderCancelRequest. Quotes go out as Quote messages, and a cancel is simply a Quote with
 * every price and size set to zero. A quote whose size changes takes two steps:
 * modifyTwoSidedQuote parks the replacement in deletedQuoteIdToNewQuoteMap and sends a cancel,
 * then quoteCancelled sends the parked quote through the FixOrderExecutor, while
 * quoteCancelledFailure drops it. init must run before any quote events arrive, because it stores
 * the executor and registers this instance with the OMS.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.FormatUtils;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.oe.FixOrderExecutor;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.api.meff.MEFFBaseAssetExtension;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.userref.StandardUserRefGenerator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import quickfix.Group;
import quickfix.Message;
import quickfix.SessionSettings;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.BidPx;
import quickfix.field.BidSize;
import quickfix.field.CFICode;
import quickfix.field.ClOrdID;
import quickfix.field.ExecInst;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.MDUpdateType;
import quickfix.field.MarketDepth;
import quickfix.field.MassCancelRequestType;
import quickfix.field.NetworkRequestID;
import quickfix.field.NetworkRequestType;
import quickfix.field.OfferPx;
import quickfix.field.OfferSize;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.field.PartySubID;
import quickfix.field.PartySubIDType;
import quickfix.field.QuoteID;
import quickfix.field.QuoteReqID;
import quickfix.field.RegistID;
import quickfix.field.RegistTransType;
import quickfix.field.SecurityID;
import quickfix.field.SecurityIDSource;
import quickfix.field.SecurityListRequestType;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityStatusReqID;
import quickfix.field.StipulationType;
import quickfix.field.StipulationValue;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.field.TradSesReqID;
import quickfix.field.TransactTime;
import quickfix.fix50.MarketDataRequest;
import quickfix.fix50.NetworkCounterpartySystemStatusRequest;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReplaceRequest;
import quickfix.fix50.OrderCancelRequest;
import quickfix.fix50.OrderMassCancelRequest;
import quickfix.fix50.Quote;
import quickfix.fix50.QuoteRequest;
import quickfix.fix50.RegistrationInstructions;
import quickfix.fix50.SecurityListRequest;
import quickfix.fix50.SecurityStatusRequest;
import quickfix.fix50.TradingSessionStatusRequest;

/**
 * Implementation of MEFF FIX protocol
 * (should be instantiated for each connection)
 */
public class FixProtocolMEFF extends AbstractFixProtocol implements QuoteChangeListener {
    /**
     * The generator and counter are static, so every instance and connection draws request IDs
     * from one shared sequence through generateNextID.
     */
    protected static final StandardUserRefGenerator userRefGenerator = new StandardUserRefGenerator();
    protected static final AtomicLong userReferenceCounter = new AtomicLong(0);
    /**
     * A fixed Symbol set on mass cancels, security list and status requests, registrations and
     * market data groups, where the instrument is actually given by SecurityID and/or CFICode.
     */
    protected static final Symbol defaultSymbol = new Symbol("[N/A]");
    /**
     * Every SecurityID set in this class is followed by this source value, including in market
     * data symbol groups.
     */
    protected static final SecurityIDSource defaultSecurityIdSource = new SecurityIDSource("8");
    /**
     * Only NewOrderSingle carries this ExecInst; replace and cancel requests do not send it again.
     */
    protected static final ExecInst cancelOnConnectionLossExecInst = new ExecInst("o");

    /**
     * Used only by newRegistrationInstructions, which reads SenderCompID and SenderSubID from it
     * for the two party groups.
     */
    protected final SessionSettings settings;
    /**
     * Read once at class load and used as MarketDepth for every subscription that
     * marketDataRequest builds.
     */
    protected static final int layersCount = GlobalProperties.getInstance().getTTLayersCount();

    /**
     * Keyed by the getQuoteId of the quote being cancelled; the value is the quote to send once
     * that cancel is confirmed. Each entry is removed on confirmation or failure, and a second
     * size change on the same id before then overwrites the earlier replacement.
     */
    protected Map<String, TwoSidedQuote> deletedQuoteIdToNewQuoteMap = new HashMap<>();

    /**
     * Null until init runs; quoteCancelled needs it to send parked replacement quotes.
     */
    protected FixOrderExecutor fixOrderExecutor;

    public FixProtocolMEFF(SessionSettings settings) {
        this.settings = settings;
    }

    /**
     * Keeps its own reference to the executor after the base setup, then registers with the OMS so
     * the QuoteChangeListener callbacks below start firing; without the registration, parked
     * replacements would never be sent.
     */
    @Override
    public void init(JpOms oms, FixOrderExecutor fixOrderExecutor) {
        super.init(oms, fixOrderExecutor);
        this.fixOrderExecutor = fixOrderExecutor;
        oms.register(this);
    }

    @Override
    public String[] getVersionStrings() {
        return new String[]{"MEFF"};
    }

    /**
     * The order's user reference becomes ClOrdID, which replace and cancel later send as
     * OrigClOrdID. The price is formatted to the tradable's tick step by getPrice.
     */
    @Override
    public Message newOrder(Order order) {
        NewOrderSingle message = new NewOrderSingle();
        message.setField(new ClOrdID(order.getUserReference()));
        message.setField(new Account(order.getAccount().getAccountNumber()));
        message.setField(cancelOnConnectionLossExecInst);
        message.setField(createSymbol(order));
        message.setField(getSide(order));
        message.setField(new TransactTime());
        message.setField(new OrderQty(order.getAmount()));
        message.setField(getOrdType(order));
        message.setField(getPrice(order.getTradable(), order.getPrice()));
        message.setField(getTimeInForce(order));
        return message;
    }

    /**
     * The new ClOrdID comes from the update details and the old one from the order. TimeInForce
     * and ExecInst are not sent again here.
     */
    @Override
    public Message replace(Order order, OrderUpdateDetails details) {
        OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();
        message.setField(new OrigClOrdID(order.getUserReference()));
        message.setField(new ClOrdID(details.getUserRef()));
        message.setField(new Account(order.getAccount().getAccountNumber()));
        message.setField(createSymbol(order));
        message.setField(getSide(order));
        message.setField(new TransactTime());
        // OrderQty adds the quantity already filled to the new amount; for example, a fill amount
        // of 3 and a details amount of 7 give OrderQty 10.
        message.setField(new OrderQty(details.getAmount() + order.getFillAmount()));
        message.setField(getOrdType(order));
        message.setField(getPrice(order.getTradable(), details.getPrice()));
        return message;
    }

    /**
     * Unlike replace, the new ClOrdID is drawn from the account's orders executor, and no
     * quantity, price or account is sent.
     */
    @Override
    public Message cancel(Order order, OMSAccount account) {
        OrderCancelRequest message = new OrderCancelRequest();
        message.setField(new OrigClOrdID(order.getUserReference()));
        message.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));
        message.setField(createSymbol(order));
        message.setField(getSide(order));
        message.setField(new TransactTime());
        return message;
    }

    /**
     * These three types are exactly the ones for which getCFICode returns a code rather than null.
     */
    @Override
    public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
        return tradableType.isOption() || tradableType.isFuture() || tradableType.isMultiLeg();
    }

    /**
     * The cancel is scoped only by CFICode and account, with no SecurityID, so it covers every
     * base asset of that tradable type.
     */
    @Override
    public Message deleteAllOpenOrders(OMSAccount omsAccount, TradableType tradableType) {
        OrderMassCancelRequest message = new OrderMassCancelRequest();
        message.setField(new ClOrdID(generateNextID()));
        message.setField(new MassCancelRequestType('7'));
        message.setField(defaultSymbol);
        message.setField(getCFICode(tradableType));
        message.setField(new TransactTime());
        message.setField(new Account(omsAccount.getAccount().getAccountNumber()));
        return message;
    }

    @Override
    public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
        return true;
    }

    /**
     * Matches deleteAllOpenOrders, but adds a SecurityID looked up for the base asset and type,
     * and wraps the single message in a list.
     */
    @Override
    public List<Message> deleteAllOpenOrdersForBaseAsset(OMSAccount omsAccount, TradableType tradableType, BaseAsset baseAsset) {
        OrderMassCancelRequest message = new OrderMassCancelRequest();
        message.setField(new ClOrdID(generateNextID()));
        message.setField(new MassCancelRequestType('7'));
        message.setField(defaultSymbol);
        message.setField(getSecurityID(tradableType, baseAsset));
        message.setField(defaultSecurityIdSource);
        message.setField(getCFICode(tradableType));
        message.setField(new TransactTime());
        message.setField(new Account(omsAccount.getAccount().getAccountNumber()));

        List<Message> messages = new ArrayList<>();
        messages.add(message);
        return messages;
    }

    /**
     * All three parameters are ignored; each call subscribes to the security list for the
     * all-types CFICode, with custom tag 21500 set to false.
     */
    @Override
    public Message securityDefinitionRequest(String symbol, TradableType tradableType, String exchange) {
        SecurityListRequest message = new SecurityListRequest();
        message.set(new SecurityReqID(generateNextID()));
        message.set(new SecurityListRequestType(1));
        message.set(defaultSymbol);
        message.set(all);
        message.set(new SubscriptionRequestType('1'));
        message.setBoolean(21500, false);
        return message;
    }

    /**
     * The tradable is ignored; the request always covers the all-types CFICode.
     */
    @Override
    public Message securityStatusRequest(Tradable tradable) {
        return securityStatusRequestInner(all);
    }

    protected Message securityStatusRequestInner(CFICode cfiCode) {
        SecurityStatusRequest message = new SecurityStatusRequest();
        message.set(new SecurityStatusReqID(generateNextID()));
        message.set(defaultSymbol);
        message.set(cfiCode);
        message.set(new SubscriptionRequestType('1'));
        message.setBoolean(21500, false);
        return message;
    }

    /**
     * Each future, option or multi-leg is mapped to its base asset's symbol for that type, paired
     * with the matching CFICode; any other type is skipped. Tradables that share a base asset and
     * type each add their own entry, with no de-duplication, and an empty collection gives a
     * request with no symbol groups.
     */
    @Override
    public Message marketDataRequest(Collection<Tradable> tradables) {
        List<MeffID> meffIDList = new ArrayList<>();
        for (Tradable tradable : tradables) {
            if (tradable.isFuture()) {
                Future future = (Future)tradable;
                // A base asset missing from MEFFExtensions yields a null extension, and the next
                // call then throws a NullPointerException; the same holds for the option and
                // spread branches.
                MEFFBaseAssetExtension extension = MEFFBaseAssetExtension.MEFFExtensions.get(future.getBaseAsset());
                meffIDList.add(new MeffID(extension.getFutureSymbol(), futures));
            } else if (tradable.isOption()) {
                StockOption option = (StockOption)tradable;
                MEFFBaseAssetExtension extension = MEFFBaseAssetExtension.MEFFExtensions.get(option.getBaseAsset());
                meffIDList.add(new MeffID(extension.getOptionSymbol(), options));
            } else if (tradable.isMultiLeg()) {
                MultiLeg spread = (MultiLeg)tradable;
                MEFFBaseAssetExtension extension = MEFFBaseAssetExtension.MEFFExtensions.get(spread.getBaseAsset());
                meffIDList.add(new MeffID(extension.getSpreadSymbol(), spreads));
            }
        }
        return marketDataRequestInner(meffIDList);
    }

    /**
     * Applies the class defaults: depth layersCount and a subscription request type of '1'.
     */
    private Message marketDataRequestInner(List<MeffID> meffIDList) {
        return marketDataRequestInner(meffIDList, layersCount, new SubscriptionRequestType('1'));
    }

    private Message marketDataRequestInner(List<MeffID> meffIDList, int marketDepth, SubscriptionRequestType subscriptionRequestType) {
        MarketDataRequest message = new MarketDataRequest();
        message.set(new MDReqID(generateNextID()));
        message.set(subscriptionRequestType);
        message.set(new MarketDepth(marketDepth)); // 0 for full book
        // Together with MDUpdateType 0, tag 21500 is set to false, as in the security list and
        // status requests.
        message.set(new MDUpdateType(0));
        message.setBoolean(21500, false);

        // Each entry type gets its own NoMDEntryTypes group, and the groups follow the order of
        // these calls.
        addTypeGroup(message, '0');
        addTypeGroup(message, '1');
        addTypeGroup(message, '2');
        addTypeGroup(message, '4');
        addTypeGroup(message, '6');
        addTypeGroup(message, '7');
        addTypeGroup(message, '8');
        addTypeGroup(message, 'B');

        // Adds one NoRelatedSym group per MeffID, in list order.
        for (MeffID meffID : meffIDList) {
            addSymbolGroup(message, meffID.securityId, meffID.cfiCode);
        }

        return message;
    }

    @Override
    public Message networkSystemStatusRequest() {
        NetworkCounterpartySystemStatusRequest message = new NetworkCounterpartySystemStatusRequest();
        message.setField(new NetworkRequestType(2));
        message.setField(new NetworkRequestID(generateNextID()));
        return message;
    }

    /**
     * Each call takes a fresh TradSesReqID from the shared counter.
     */
    @Override
    public Message tradingSessionStatusRequest() {
        TradingSessionStatusRequest message = new TradingSessionStatusRequest();
        message.setField(new TradSesReqID(generateNextID()));
        message.setField(new SubscriptionRequestType('1'));
        return message;
    }

    @Override
    public boolean isTwoSideQuoteSupported() {
        return true;
    }

    /**
     * A side is sent only when its amount is positive, so one side can be left out. For example,
     * buy 5 at 10.5 with sell amount 0 gives only BidPx and BidSize. Prices go out as plain
     * numbers, not through getPrice.
     */
    @Override
    public Message newTwoSidedQuote(TwoSidedQuote quote) {
        Quote message = new Quote();
        message.setField(new QuoteID(quote.getUserReference()));
        message.setField(createSymbol(quote.getTradable()));
        if (quote.getBuyAmount() > 0) {
            message.setField(new BidPx(quote.getBuyPrice()));
            message.setField(new BidSize(quote.getBuyAmount()));
        }
        if (quote.getSellAmount() > 0) {
            message.setField(new OfferPx(quote.getSellPrice()));
            message.setField(new OfferSize(quote.getSellAmount()));
        }
        return message;
    }

    @Override
    public Message modifyTwoSidedQuote(TwoSidedQuote quote, TwoSidedQuote newQuote) {
        // amount changes are done by cancelling the quote and sending the new one once the cancel is confirmed
        if (quote.getBuyAmount() != newQuote.getBuyAmount() || quote.getSellAmount() != newQuote.getSellAmount()) {
            // Parks the replacement under the old quote's getQuoteId, which is the key
            // quoteCancelled later looks up. The message returned to the caller is just the
            // cancel.
            deletedQuoteIdToNewQuoteMap.put(quote.getQuoteId(), newQuote);
            return cancelTwoSidedQuote(quote);
        }
        // Price-only path: this Quote carries newQuote's user reference and prices, but no sizes,
        // and only for sides whose amount is positive.
        Quote message = new Quote();
        message.setField(new QuoteID(newQuote.getUserReference()));
        message.setField(createSymbol(newQuote.getTradable()));
        if (newQuote.getBuyAmount() > 0) {
            message.setField(new BidPx(newQuote.getBuyPrice()));
        }
        if (newQuote.getSellAmount() > 0) {
            message.setField(new OfferPx(newQuote.getSellPrice()));
        }
        return message;
    }

    /**
     * Zeroing all four fields is the cancel itself; the quote is addressed by its user reference
     * and symbol.
     */
    @Override
    public Message cancelTwoSidedQuote(TwoSidedQuote quote) {
        Quote message = new Quote();
        message.setField(new QuoteID(quote.getUserReference()));
        message.setField(createSymbol(quote.getTradable()));
        message.setField(new BidPx(0));
        message.setField(new BidSize(0));
        message.setField(new OfferPx(0));
        message.setField(new OfferSize(0));
        return message;
    }

    /**
     * True exactly when a size changes, which is the same condition that sends modifyTwoSidedQuote
     * down the cancel-and-resend path.
     */
    @Override
    public boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote quote, float newBuyPrice, int newBuyAmount, float newSellPrice, int newSellAmount) {
        return quote.getBuyAmount() != newBuyAmount || quote.getSellAmount() != newSellAmount;
    }

    /**
     * The exact negation of generateNewUserRefForTwoSidedQuoteModify: only price changes count as
     * an in-place modify.
     */
    @Override
    public boolean canModifyTwoSidedQuote(TwoSidedQuote quote, float newBuyPrice, int newBuyAmount, float newSellPrice, int newSellAmount) {
        return quote.getBuyAmount() == newBuyAmount && quote.getSellAmount() == newSellAmount;
    }

    /**
     * Two party groups, built from the session's SenderCompID and SenderSubID with roles 13 and
     * 11, are followed by the instrument fields and four stipulations numbered 1 to 4, each with
     * value "0". If a settings lookup fails, the exception propagates to the caller.
     */
    @Override
    public Message newRegistrationInstructions(String account, BaseAsset baseAsset, TradableType tradableType) throws Exception {
        RegistrationInstructions message = new RegistrationInstructions();
        message.setField(new RegistID(generateNextID()));
        message.setField(new RegistTransType('0'));
        message.addGroup(createPartyGroup(settings.getString(SessionSettings.SENDERCOMPID), 13));
        message.addGroup(createPartyGroup(settings.getString(SessionSettings.SENDERSUBID), 11));
        message.setField(new Account(account));
        message.setField(defaultSymbol);
        message.setField(getSecurityID(tradableType, baseAsset));
        message.setField(defaultSecurityIdSource);
        message.setField(getCFICode(tradableType));
        message.addGroup(createStipulationGroup(1, "TIMEDP"));
        message.addGroup(createStipulationGroup(2, "VOLUMETOT"));
        message.addGroup(createStipulationGroup(3, "DELTA"));
        message.addGroup(createStipulationGroup(4, "BAL"));
        return message;
    }

    /**
     * Uses the base class getSymbol, not createSymbol, and sends the requested amount as OrderQty
     * in a single NoRelatedSym group.
     */
    @Override
    public Message quoteRequest(Tradable tradable, int amount) {
        QuoteRequest message = new QuoteRequest();
        message.setField(new QuoteReqID(generateNextID()));
        QuoteRequest.NoRelatedSym group = new QuoteRequest.NoRelatedSym();
        group.setField(getSymbol(tradable));
        group.setField(new OrderQty(amount));
        message.addGroup(group);
        return message;
    }

    @Override
    public boolean logMessageSequence() {
        return true;
    }

    /**
     * Each party group gets PartyIDSource 'D' and one nested sub-ID group with PartySubID "DELTA"
     * and type 4, whatever the party.
     */
    private Group createPartyGroup(String partyId, int partyRole) {
        Group group = new RegistrationInstructions.NoPartyIDs();
        group.setField(new PartyID(partyId));
        group.setField(new PartyIDSource('D'));
        group.setField(new PartyRole(partyRole));

        Group partySubIDGroup = new RegistrationInstructions.NoPartyIDs.NoPartySubIDs();
        partySubIDGroup.setField(new PartySubID("DELTA"));
        partySubIDGroup.setField(new PartySubIDType(4));

        group.addGroup(partySubIDGroup);
        return group;
    }

    /**
     * Built as a generic group with count tag 232; every stipulation value is fixed at "0".
     */
    private Group createStipulationGroup(int index, String type) {
        Group group = new Group(232, index);
        group.setField(new StipulationType(type));
        group.setField(new StipulationValue("0"));
        return group;
    }

    private void addTypeGroup(MarketDataRequest message, char entryType) {
        MarketDataRequest.NoMDEntryTypes typeGroup = new MarketDataRequest.NoMDEntryTypes();
        typeGroup.set(new MDEntryType(entryType));
        message.addGroup(typeGroup);
    }

    /**
     * Public, unlike the other builders. With a null securityId, the group carries only Symbol and
     * CFICode, and both SecurityID and its source are left out.
     */
    public void addSymbolGroup(MarketDataRequest message, String securityId, CFICode cfiCode) {
        MarketDataRequest.NoRelatedSym symbolGroup = new MarketDataRequest.NoRelatedSym();
        symbolGroup.set(defaultSymbol);
        if (securityId != null) {
            symbolGroup.set(new SecurityID(securityId));
            symbolGroup.set(defaultSecurityIdSource);
        }
        symbolGroup.set(cfiCode);
        message.addGroup(symbolGroup);
    }

    /**
     * Shared static codes: one per supported tradable type, plus the all-types code used by the
     * security list and status requests.
     */
    private static CFICode options = new CFICode("OXXXXS");
    private static CFICode futures = new CFICode("FFXXSX");
    private static CFICode spreads = new CFICode("FMXXXX");
    private static CFICode all = new CFICode("XXXXXX");

    /**
     * Same mapping as getCFICode; any type other than option, future or multiLeg gives null.
     */
    private CFICode createCFICode(TradableType tradableType){
        switch (tradableType) {
            case option:    return options;
            case future :   return futures;
            case multiLeg : return spreads;
        }
        return null;
    }

    /**
     * incrementAndGet makes the first ID use 1 and gives each concurrent caller a distinct number
     * from the shared counter.
     */
    protected String generateNextID() {
        return userRefGenerator.generate(userReferenceCounter.incrementAndGet());
    }

    /**
     * Pairs a security id with a CFICode so marketDataRequestInner can add one symbol group per
     * entry.
     */
    private static class MeffID {
        public final String securityId;
        public final CFICode cfiCode;

        private MeffID(String securityId, CFICode cfiCode) {
            this.securityId = securityId;
            this.cfiCode = cfiCode;
        }
    }

    private Symbol createSymbol(Order order) {
        return createSymbol(order.getTradable());
    }

    /**
     * The symbol text comes from the base class symbolProvider.
     */
    private Symbol createSymbol(Tradable tradable) {
        return new Symbol(symbolProvider.getSymbol(tradable));
    }

    /**
     * LMT maps to a limit order, while MARKET and LMO map to market. Any other order type keeps
     * the limit default set in the first line.
     */
    @Override
    protected OrdType getOrdType(Order order) {
        OrdType orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
        switch (order.getOrderType()) {
            case LMT:
                orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
                break;
            case MARKET:
            case LMO:
                orderType = QuickFixConstants.MARKET_ORDER_TYPE;
                break;
        }
        return orderType;
    }

    /**
     * The three formatters differ only in their last argument, and getPrice chooses among them by
     * tick step. They are static and shared by all instances.
     */
    private static final NumberFormat zeroDigitsFormat = FormatUtils.createNumberFormat(0, 10, 0, 0);
    private static final NumberFormat oneDigitFormat = FormatUtils.createNumberFormat(0, 10,0, 1);
    private static final NumberFormat twoDigitFormat = FormatUtils.createNumberFormat(0, 10, 0, 2);

    protected StringField getPrice(Tradable tradable, float price) {
        double step = tradable.getStep(price);
        NumberFormat formatter;
        if (step >= 1) {
            formatter = zeroDigitsFormat;
        } else if (step >= 0.1) {
            formatter = oneDigitFormat;
        } else {
            formatter = twoDigitFormat;
        }
        // NumberFormat instances are not thread-safe, and these are shared statics, so each format
        // call locks the chosen formatter.
        synchronized (formatter) {
            return new StringField(44, formatter.format(price));
        }
    }

    /**
     * Returns null for any type other than option, future or multiLeg.
     */
    private CFICode getCFICode(TradableType tradableType){
        switch (tradableType) {
            case option:    return options;
            case future :   return futures;
            case multiLeg : return spreads;
        }
        return null;
    }

    /**
     * A two-level lookup by base asset, then by type; a base asset missing from the map causes a
     * NullPointerException.
     */
    private SecurityID getSecurityID(TradableType tradableType, BaseAsset baseAsset) {
        return new SecurityID(MEFFBaseAssetExtension.baseAssetToSymbolMap.get(baseAsset).get(tradableType));
    }

    @Override
    public void quoteApproved(TwoSidedQuote quote) {
        // ignore
    }

    @Override
    public void quoteModified(TwoSidedQuote quote) {
        // ignore
    }

    /**
     * Removing the entry ensures the parked replacement is sent only once. Cancels not started by
     * modifyTwoSidedQuote have no entry, so nothing happens for them.
     */
    @Override
    public void quoteCancelled(TwoSidedQuote quote) {
        TwoSidedQuote newQuote = deletedQuoteIdToNewQuoteMap.remove(quote.getQuoteId());
        if (newQuote != null) {
            fixOrderExecutor.newTwoSidedQuote(newQuote);
        }
    }

    /**
     * Removing the entry also keeps the map from holding replacements whose cancel will never be
     * confirmed.
     */
    @Override
    public void quoteCancelledFailure(TwoSidedQuote quote) {
        // the cancel did not go through, so any parked replacement is dropped
        deletedQuoteIdToNewQuoteMap.remove(quote.getQuoteId());
    }

    /**
     * Deals do not affect quote handling here.
     */
    @Override
    public void quoteDealHappened(Deal deal) {
        // ignore
    }
}

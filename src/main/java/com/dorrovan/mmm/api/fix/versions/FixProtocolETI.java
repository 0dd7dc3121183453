/*
 * Turns the platform's orders, two-sided quotes and mass actions into ETI messages, each built as
 * a Group by a FieldFactory loaded from a data dictionary file. init must run first: it reads the
 * session settings into fields and creates the factory that every builder here uses. Single-leg
 * and multi-leg tradables take separate paths. Single-leg ones send SimpleSecurityID and one
 * PositionEffect; multi-leg ones send SecurityID plus a NoLegs sequence with a position effect per
 * leg. All quote traffic goes out as a quote request whose entries come from generateQuoteMessage,
 * and getAction decides per quote whether an entry is new, a modify or a cancel.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.google.inject.internal.Nullable;
import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.data.Sequence;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers.EMDIParsersUtil;
import com.dorrovan.mmm.api.eurex.eti.util.ETIMessageType;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.oe.FixOrderExecutor;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MsgSeqNum;

/**
 * Extends AbstractFixProtocol, from which symbolProvider is inherited. All fields below are set
 * once in init and only read afterwards by the message builders.
 */
public class FixProtocolETI extends AbstractFixProtocol {
    private static final Logger log = Logger.getLogger(FixProtocolETI.class);

    /**
     * Raw setting strings, placed into messages either as enum names through createEnum or as
     * plain values.
     */
    private String tradingCapacity;
    private String accountType;
    private String priceValidation;
    /**
     * Holds -1 when the TradeEnrichmentRule setting is absent; the quote builders add
     * EnrichmentRuleID only for values of 0 or more.
     */
    private int tradeEnrichmentRule;
    /**
     * Optional party IDs, null when their setting is missing. The origination firm and beneficiary
     * are only ever sent together, when both are present.
     */
    private String partyIDOrderOriginationFirm;
    private String partyIDBeneficiary;
    private String partyIDTakeUpTradingFirm;
    /**
     * Message factory created from the data dictionary in init; every builder calls it, so it must
     * exist before any message is made.
     */
    private FieldFactory ff;
    /**
     * Target session sent with quote cancel, quote activation and market maker parameter messages.
     */
    private long partyIDSessionID;
    /**
     * Optional value sent as MatchInstCrossID on orders and quotes when configured; null
     * otherwise.
     */
    private Long SMPId;

    @Override
    public void init(JpOms oms, FixOrderExecutor fixOrderExecutor) {
        // The parent is initialised before any ETI-specific setting is read.
        super.init(oms, fixOrderExecutor);
        // Any exception in this block, such as a non-numeric TradeEnrichmentRule, PartyIDSessionID
        // or SMPId, reports a fatal message and returns. In that case the dictionary is never
        // loaded and ff stays unset.
        try {
            tradingCapacity = oms.getSettings().getString("TradingCapacity");
            accountType = oms.getSettings().getString("AccountType");
            priceValidation = oms.getSettings().getString("PriceValidation");
            tradeEnrichmentRule = oms.getSettings().isSetting("TradeEnrichmentRule")
                    ? Integer.parseInt(oms.getSettings().getString("TradeEnrichmentRule")) : -1;
            // Unlike the optional values around it, this one has no isSetting check, so a value
            // that doesn't parse as a long ends in the catch below.
            partyIDSessionID = Long.parseLong(oms.getSettings().getString("PartyIDSessionID"));
            partyIDOrderOriginationFirm = oms.getSettings().isSetting(
                    "PartyIDOrderOriginationFirm")
                    ? oms.getSettings().getString("PartyIDOrderOriginationFirm")
                    : null;
            partyIDBeneficiary = oms.getSettings().isSetting("PartyIDBeneficiary")
                    ? oms.getSettings().getString("PartyIDBeneficiary")
                    : null;
            partyIDTakeUpTradingFirm = oms.getSettings().isSetting("PartyIDTakeUpTradingFirm")
                    ? oms.getSettings().getString("PartyIDTakeUpTradingFirm")
                    : null;
            SMPId = oms.getSettings().isSetting("SMPId")
                    ? Long.parseLong(oms.getSettings().getString("SMPId")) : null;
        } catch (Exception e) {
            PlatformUIUtils.reportFatalMsg("ETI couldn't find settings", e);
            return;
        }
        try {
            // The dictionary path is looked up for the active session, unlike the other settings,
            // which are read without a session.
            String location = oms.getSettings().getString(oms.getActiveSession(), "AppDataDictionary");
            // A missing file only logs an error and leaves ff unset; no fatal report is raised in
            // that case.
            if (new File(location).exists()) {
                ff = new FieldFactory(new Dictionary(location));
            } else {
                log.error("Could not find file " + location);
            }
        } catch (Exception e) {
            PlatformUIUtils.reportFatalMsg("ETI couldn't find dictionary file location", e);
        }
    }

    @Override
    public String[] getVersionStrings() {
        return new String[] { "ETI" };
    }

    @Override
    public Message newOrder(Order order) {
        Tradable tradable = order.getTradable();

        // Single-leg tradables return from this branch. Everything after it builds a complex order
        // for a MultiLeg.
        if (!tradable.isMultiLeg()) {
            Group message = ff.createMessage(ETIMessageType.NEW_SINGLE_ORDER.name);
            // The price goes out as a long with eight implied decimals, e.g. 12.5 becomes
            // 1250000000; see convertPrice.
            message.add(ff.create("Price", convertPrice(tradable, order.getPrice())));
            // The user reference doubles as the numeric ClOrdID, so it must parse as a long or a
            // NumberFormatException escapes.
            message.add(ff.create("ClOrdID", Long.parseLong(order.getUserReference())));
            message.add(ff.create("OrderQty", order.getAmount()));
            message.add(ff.create("MarketSegmentID", EMDIParsersUtil.getProductNum(tradable)));
            message.add(ff.create("SimpleSecurityID", getSecurityID(tradable)));
            message.add(ff.create("ApplSeqIndicator", 0));
            message.add(getOrderSide(order));
            message.add(getOrderType(order));
            message.add(ff.createEnum("PriceValidityCheckType", priceValidation));
            message.add(getOrderTimeInForce(order));
            message.add(ff.create("ExecInst", 2));
            message.add(ff.createEnum("TradingCapacity", tradingCapacity));
            message.add(ff.create("Account", accountType));
            // Open or close is decided from the current position in this tradable together with
            // the order's side.
            message.add(getPositionEffect(tradable, order.getBuySell(), "PositionEffect"));
            // The platform account number is passed through in FreeText2.
            message.add(ff.create("FreeText2", order.getAccount().getAccountNumber()));
            // The two party IDs are sent only as a pair; if either one is unset, neither is added.
            if (partyIDOrderOriginationFirm != null && partyIDBeneficiary != null) {
                message.add(ff.create("PartyIDOrderOriginationFirm", partyIDOrderOriginationFirm));
                message.add(ff.create("PartyIDBeneficiary", partyIDBeneficiary));
            }
            if (partyIDTakeUpTradingFirm != null) {
                message.add(ff.create("PartyIDTakeUpTradingFirm", partyIDTakeUpTradingFirm));
            }
            if (SMPId != null) {
                message.add(ff.create("MatchInstCrossID", SMPId));
            }

            return message;
        }
        // Complex path. The tradable is cast to MultiLeg below, so isMultiLeg must only be true
        // for MultiLeg instances.
        Group message = ff.createMessage(ETIMessageType.NEW_COMPLEX_ORDER.name);
        message.add(ff.create("ClOrdID", Long.parseLong(order.getUserReference())));
        message.add(ff.create("SecurityID", getSecurityID(tradable)));
        message.add(ff.create("Price", convertPrice(tradable, order.getPrice())));
        message.add(ff.create("MarketSegmentID", EMDIParsersUtil.getProductNum(tradable)));
        message.add(ff.create("OrderQty", order.getAmount()));
        message.add(ff.createEnum("ApplSeqIndicator", "No_Recovery_Required"));
        message.add(ff.createEnum("ProductComplex", "futures_Spread"));
        message.add(getOrderSide(order));
        message.add(getOrderType(order));
        message.add(ff.createEnum("PriceValidityCheckType", priceValidation));
        message.add(ff.createEnum("ExecInst", "Q"));
        message.add(getOrderTimeInForce(order));
        message.add(ff.createEnum("TradingCapacity", tradingCapacity));
        message.add(ff.create("FreeText2", order.getAccount().getAccountNumber()));

        // One NoLegs group per leg, each carrying the account type and that leg's position effect.
        Sequence seq = ff.createSequence("NoLegs");

        MultiLeg multiLeg = (MultiLeg) tradable;
        for (int i = 0; i < multiLeg.getNumberOfLegs(); i++) {
            Group leg = ff.createGroup("NoLegs");
            leg.add(ff.create("LegAccount", accountType));
            // Legs keep their defined action for a buy order and take the opposite for a sell. For
            // example, a leg defined as Buy is treated as Sell when the order sells.
            BuySell action = order.getBuySell().isBuy() ? multiLeg.getAction(i) : multiLeg.getAction(
                    i).getOpposite();
            // Position effect is judged per leg, from the position in that leg's future rather
            // than in the spread itself.
            leg.add(getPositionEffect(multiLeg.getFuture(i), action, "LegPositionEffect"));
            seq.addGrp(leg);
        }
        // The NoLegs count, cast to short, equals the number of groups added to seq in the loop
        // above.
        message.add(ff.create("NoLegs", (short) multiLeg.getNumberOfLegs()));
        message.addGrp(seq);
        if (partyIDOrderOriginationFirm != null && partyIDBeneficiary != null) {
            message.add(ff.create("PartyIDOrderOriginationFirm", partyIDOrderOriginationFirm));
            message.add(ff.create("PartyIDBeneficiary", partyIDBeneficiary));
        }
        if (partyIDTakeUpTradingFirm != null) {
            message.add(ff.create("PartyIDTakeUpTradingFirm", partyIDTakeUpTradingFirm));
        }
        if (SMPId != null) {
            message.add(ff.create("MatchInstCrossID", SMPId));
        }
        return message;
    }

    private long convertPrice(Tradable t, float price) {
        // Stuff.removeDoubleBullshit receives the price and the tick step at that price, and its
        // double result is what gets formatted next.
        double priceD = Stuff.removeDoubleBullshit(price, (float) t.getStep(price));
        // Locale.ROOT keeps '.' as the decimal separator so the replace below finds it; under a
        // comma locale the separator would remain and parseLong would fail. Eight decimals make
        // the result price times 10^8, e.g. 101.25 gives "101.25000000", which becomes
        // 10125000000.
        String s = String.format(Locale.ROOT, "%.8f", priceD);
        // Removing the dot keeps the sign, e.g. -0.5 gives "-0.50000000", then "-050000000", then
        // -50000000. A value whose digits exceed the long range, or NaN or infinity, throws
        // NumberFormatException.
        return Long.parseLong(s.replaceAll("\\.", ""));
    }

    /**
     * Overload used for quote prices. It runs the same conversion, but on a NumberFormatException
     * it logs the price, the tradable and the side amount before rethrowing the same exception.
     */
    private long convertPrice(Tradable tradable, float price, int amount) {
        try {
            return convertPrice(tradable, price);
        } catch (NumberFormatException e) {
            log.error("NumberFormatException for price " + price + ", tradable="
                    + tradable.getNameForDisplay() + ", amount=" + amount);
            throw e;
        }
    }

    @Override
    public Message replace(Order order, OrderUpdateDetails details) {
        Tradable tradable = order.getTradable();
        // Same single/complex split as newOrder. OrderID is parsed from the order's id, the new
        // ClOrdID comes from details, and the order's current user reference becomes OrigClOrdID.
        if (!tradable.isMultiLeg()) {
            Group message = ff.createMessage(ETIMessageType.REPLACE_SINGLE_ORDER.name);
            message.add(ff.create("OrderID", Long.parseLong(order.getId())));
            message.add(ff.create("ClOrdID", Long.parseLong(details.getUserRef())));
            message.add(ff.create("OrigClOrdID", Long.parseLong(order.getUserReference())));
            message.add(ff.create("Price", convertPrice(tradable, details.getPrice())));
            // OrderQty is the amount in details plus what has already filled, e.g. a details
            // amount of 6 with 4 filled sends 10.
            message.add(ff.create("OrderQty", details.getAmount() + order.getFillAmount()));
            message.add(ff.create("MarketSegmentID", EMDIParsersUtil.getProductNum(tradable)));
            message.add(ff.create("SimpleSecurityID", getSecurityID(tradable)));
            message.add(ff.createEnum("ApplSeqIndicator", "No_Recovery_Required"));
            message.add(getOrderSide(order));
            message.add(getOrderType(order));
            message.add(ff.createEnum("PriceValidityCheckType", priceValidation));
            message.add(getOrderTimeInForce(order));
            message.add(ff.createEnum("ExecInst", "Q"));
            message.add(ff.createEnum("TradingCapacity", tradingCapacity));
            message.add(ff.create("Account", accountType));
            message.add(getPositionEffect(tradable, order.getBuySell(), "PositionEffect"));
            message.add(ff.create("OwnershipIndicator", 0));
            message.add(ff.create("FreeText2", order.getAccount().getAccountNumber()));
            if (partyIDOrderOriginationFirm != null && partyIDBeneficiary != null) {
                message.add(ff.create("PartyIDOrderOriginationFirm", partyIDOrderOriginationFirm));
                message.add(ff.create("PartyIDBeneficiary", partyIDBeneficiary));
            }
            if (partyIDTakeUpTradingFirm != null) {
                message.add(ff.create("PartyIDTakeUpTradingFirm", partyIDTakeUpTradingFirm));
            }
            if (SMPId != null) {
                message.add(ff.create("MatchInstCrossID", SMPId));
            }
            return message;
        }
        Group message = ff.createMessage(ETIMessageType.REPLACE_COMPLEX_ORDER.name);
        message.add(ff.create("OrderID", Long.parseLong(order.getId())));
        message.add(ff.create("ClOrdID", Long.parseLong(details.getUserRef())));
        message.add(ff.create("OrigClOrdID", Long.parseLong(order.getUserReference())));
        message.add(ff.create("SecurityID", getSecurityID(tradable)));
        message.add(ff.create("Price", convertPrice(tradable, details.getPrice())));
        message.add(ff.create("MarketSegmentID", EMDIParsersUtil.getProductNum(tradable)));
        // Same sum as in the single-leg replace: the amount in details plus the order's fill
        // amount.
        message.add(ff.create("OrderQty", details.getAmount() + order.getFillAmount()));
        message.add(ff.createEnum("ApplSeqIndicator", "No_Recovery_Required"));
        message.add(ff.createEnum("ProductComplex", "futures_Spread"));
        message.add(getOrderSide(order));
        message.add(getOrderType(order));
        message.add(ff.createEnum("PriceValidityCheckType", priceValidation));
        message.add(ff.createEnum("ExecInst", "Q"));
        message.add(getOrderTimeInForce(order));
        message.add(ff.createEnum("TradingCapacity", tradingCapacity));
        message.add(ff.create("OwnershipIndicator", 0));
        message.add(ff.create("FreeText2", order.getAccount().getAccountNumber()));

        // Leg construction repeats newOrder: account type per leg, with leg actions flipped for
        // sell orders before the position effect is judged.
        Sequence seq = ff.createSequence("NoLegs");

        MultiLeg multiLeg = (MultiLeg) tradable;
        for (int i = 0; i < multiLeg.getNumberOfLegs(); i++) {
            Group leg = ff.createGroup("NoLegs");
            leg.add(ff.create("LegAccount", accountType));
            BuySell action = order.getBuySell().isBuy() ? multiLeg.getAction(i) : multiLeg.getAction(
                    i).getOpposite();
            leg.add(getPositionEffect(multiLeg.getFuture(i), action, "LegPositionEffect"));
            seq.addGrp(leg);
        }
        message.add(ff.create("NoLegs", (short) multiLeg.getNumberOfLegs()));
        message.addGrp(seq);
        if (partyIDOrderOriginationFirm != null && partyIDBeneficiary != null) {
            message.add(ff.create("PartyIDOrderOriginationFirm", partyIDOrderOriginationFirm));
            message.add(ff.create("PartyIDBeneficiary", partyIDBeneficiary));
        }
        if (partyIDTakeUpTradingFirm != null) {
            message.add(ff.create("PartyIDTakeUpTradingFirm", partyIDTakeUpTradingFirm));
        }
        if (SMPId != null) {
            message.add(ff.create("MatchInstCrossID", SMPId));
        }
        return message;
    }

    @Override
    public Message cancel(Order order, com.dorrovan.mmm.api.gen.oms.OMSAccount account) {
        Tradable tradable = order.getTradable();

        Group message;
        // Only identifiers are sent. OrderID and ClOrdID are both parsed from strings as longs,
        // the ClOrdID being the current user reference; single orders use SimpleSecurityID and
        // complex ones SecurityID.
        if (!tradable.isMultiLeg()) {
            message = ff.createMessage(ETIMessageType.CANCEL_SINGLE_ORDER.name);
            message.add(ff.create("OrderID", Long.parseLong(order.getId())));
            message.add(ff.create("ClOrdID", Long.parseLong(order.getUserReference())));
            message.add(ff.create("MarketSegmentID", EMDIParsersUtil.getProductNum(tradable)));
            message.add(ff.create("SimpleSecurityID", getSecurityID(tradable)));
        } else {
            message = ff.createMessage(ETIMessageType.CANCEL_COMPLEX_ORDER.name);
            message.add(ff.create("OrderID", Long.parseLong(order.getId())));
            message.add(ff.create("ClOrdID", Long.parseLong(order.getUserReference())));
            message.add(ff.create("SecurityID", getSecurityID(tradable)));
            message.add(ff.create("MarketSegmentID", EMDIParsersUtil.getProductNum(tradable)));
        }
        return message;
    }

    @Override
    public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
        // Every tradable type reports support, so callers may always route through
        // deleteAllOpenOrdersForBaseAsset.
        return true;// all tradableTypes
    }

    @Override
    public List<Message> deleteAllOpenOrdersForBaseAsset(OMSAccount omsAccount,
            TradableType tradableType,
            BaseAsset baseAsset) {
        List<Message> messages = new ArrayList<>();

        // Product number derived from the base asset and tradable type; the same segment is used
        // for both cancel messages.
        Integer productNum = EMDIParsersUtil.getProductNum(baseAsset, tradableType, null);

        // When two-sided quoting is controlled for this asset, a quote cancel targeting this
        // session is listed first. The result therefore holds one or two messages, with the quote
        // cancel ahead of the order cancel.
        if (GlobalProperties.getInstance().useTwoSidedQuotingControllerByAsset(baseAsset)) {
            Group cancelAllQuotes = ff.createMessage(ETIMessageType.CANCEL_QUOTE_REQUEST.name);
            cancelAllQuotes.add(ff.create("MarketSegmentID", productNum));
            cancelAllQuotes.add(ff.create("TargetPartyIDSessionID", partyIDSessionID));
            messages.add(cancelAllQuotes);
        }

        // The order mass cancel is always added and needs only the segment.
        Group cancelAllOrders = ff.createMessage(
                ETIMessageType.MASS_CANCEL_ORDER_REQUEST.name);
        cancelAllOrders.add(ff.create("MarketSegmentID", productNum));
        messages.add(cancelAllOrders);

        return messages;
    }

    protected Field getOrderType(Order order) {
        int orderType = 2; // Limit orderType

        // Only single-leg orders can become market orders, and LMO maps to market just as MARKET
        // does. Multi-leg orders stay limit whatever type was requested.
        if (!order.getTradable().isMultiLeg()) {
            if (order.getOrderType() == OrderType.MARKET || order.getOrderType() == OrderType.LMO) {
                orderType = 1; // Market
            }
        }

        return ff.create("OrdType", orderType);
    }

    protected Field getOrderSide(Order order) {
        return ff.create("Side", order.isBuy() ? 1 : 2);
    }

    private Long getSecurityID(Tradable tradable) {
        // symbolProvider supplies the symbol for the tradable, which must be numeric, since
        // parseLong throws otherwise.
        String id = symbolProvider.getSymbol(tradable);

        return Long.parseLong(id);
    }

    protected Field getOrderTimeInForce(Order order) {
        // Only LMT and IOC are mapped. Any other execution type throws FixFeedException and aborts
        // building the message.
        switch (order.getExecutionType()) {
        case LMT:
            return ff.create("TimeInForce", 0); // good for day
        case IOC:
            return ff.create("TimeInForce", 3); // Immediate or Cancel
        default:
            throw new FixFeedException(
                    "Can't resolve TimeInForce for Execution Type: " + order.getExecutionType());
        }
    }

    private Field getPositionEffect(Tradable tradable, BuySell action, String tagName) {
        // Uses the tradable's total position amount. For legs, the action passed in may differ
        // from the order's own side.
        float positionAmount = tradable.getPosition().getTotalAmount();
        char positionEffect = 'C'; // default: closing position
        // && binds tighter than ||, so the effect is opening when the position is flat or long and
        // buying, or flat or short and selling. E.g. position 5 with Sell gives 'C', position -3
        // with Sell gives 'O', and position 0 gives 'O' for either side.
        if (positionAmount >= 0 && action.isBuy() || positionAmount <= 0 && action.isSell()) {
            positionEffect = 'O'; // opening position
        }
        return ff.create(tagName, positionEffect);
    }

    @Override
    public boolean isTwoSideQuoteSupported() {
        return true;
    }

    @Override
    public Message newTwoSidedQuote(TwoSidedQuote quote) {
        Tradable tradable = quote.getTradable();
        // A new quote goes as a quote request with a single entry and QuoteSizeType OpenSize.
        Group message = ff.createMessage(ETIMessageType.QUOTE_REQUEST.name);
        message.add(ff.create("QuoteID", Long.parseLong(quote.getUserReference())));

        message.add(ff.create("MarketSegmentID", EMDIParsersUtil.getProductNum(tradable)));
        message.add(ff.createEnum("PriceValidityCheckType", priceValidation));
        message.add(ff.createEnum("QuoteSizeType", "OpenSize"));
        if (tradeEnrichmentRule >= 0) {
            message.add(ff.create("EnrichmentRuleID", tradeEnrichmentRule));
        }
        Sequence seq = ff.createSequence("NoQuoteEntries");
        // The entry's action comes from getAction, so a quote with no quantities produces a cancel
        // entry even through this method.
        seq.addGrp(generateQuoteMessage(quote));
        message.add(ff.create("NoQuoteEntries", (short) 1));
        message.addGrp(seq);
        if (SMPId != null) {
            message.add(ff.create("MatchInstCrossID", SMPId));
        }
        return message;
    }

    @Override
    public Message modifyTwoSidedQuote(TwoSidedQuote quote, TwoSidedQuote newQuote) {
        // Built only from newQuote. The entry counts as MODIFY only if newQuote.quoteToReplace is
        // set, and then its sizes include the old quote's fills, matching TotalSize.
        Tradable tradable = newQuote.getTradable();
        Group message = ff.createMessage(ETIMessageType.QUOTE_REQUEST.name);
        // QuoteID is newQuote's user reference, which is expected to be fresh because
        // generateNewUserRefForTwoSidedQuoteModify returns true.
        message.add(ff.create("QuoteID", Long.parseLong(newQuote.getUserReference())));

        message.add(ff.create("MarketSegmentID", EMDIParsersUtil.getProductNum(tradable)));
        message.add(ff.createEnum("PriceValidityCheckType", priceValidation));
        message.add(ff.createEnum("QuoteSizeType", "TotalSize"));
        if (tradeEnrichmentRule >= 0) {
            message.add(ff.create("EnrichmentRuleID", tradeEnrichmentRule));
        }
        Sequence seq = ff.createSequence("NoQuoteEntries");
        seq.addGrp(generateQuoteMessage(newQuote));
        message.add(ff.create("NoQuoteEntries", (short) 1));
        message.addGrp(seq);
        if (SMPId != null) {
            message.add(ff.create("MatchInstCrossID", SMPId));
        }
        return message;
    }

    @Override
    public boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote quote, float newBuyPrice,
            int newBuyAmount, float newSellPrice, int newSellAmount) {
        // Always true, so every modify is sent under a new user reference, which
        // modifyTwoSidedQuote then uses as QuoteID.
        return true;
    }

    @Override
    public boolean canModifyTwoSidedQuote(TwoSidedQuote quote, float newBuyPrice, int newBuyAmount,
            float newSellPrice, int newSellAmount) {
        // a side with no existing amount can't be given a positive amount by a modify
        boolean result = (0 != quote.getBuyAmount() || 0 >= newBuyAmount)
                && (0 != quote.getSellAmount() || 0 >= newSellAmount);
        // E.g. an old buy amount of 0 with a new buy amount of 5 gives false. An old buy of 0 with
        // a new buy of 0, or an old buy of 3 with any new buy, passes for that side.
        return result;
    }

    @Override
    public Message cancelTwoSidedQuote(TwoSidedQuote quote) {
        Tradable tradable = quote.getTradable();
        // Cancel reuses the quote request with OpenSize. Its entry is forced to CANCEL, so both
        // sizes go out as 0 and no prices are sent.
        Group message = ff.createMessage(ETIMessageType.QUOTE_REQUEST.name);
        message.add(ff.create("QuoteID", Long.parseLong(quote.getUserReference())));
        message.add(ff.create("MarketSegmentID", EMDIParsersUtil.getProductNum(tradable)));
        message.add(ff.createEnum("PriceValidityCheckType", priceValidation));
        message.add(ff.createEnum("QuoteSizeType", "OpenSize"));
        if (tradeEnrichmentRule >= 0) {
            message.add(ff.create("EnrichmentRuleID", tradeEnrichmentRule));
        }
        Sequence seq = ff.createSequence("NoQuoteEntries");
        seq.addGrp(generateQuoteMessage(quote, Action.CANCEL));
        message.add(ff.create("NoQuoteEntries", (short) 1));
        message.addGrp(seq);
        if (SMPId != null) {
            message.add(ff.create("MatchInstCrossID", SMPId));
        }
        return message;
    }

    @Override
    public Message executeMassQuote(MassQuote massQuote) {
        // The quote set must be non-empty. The first quote fixes the segment and the QuoteSizeType
        // for the whole message, while each entry below still gets its own action.
        TwoSidedQuote firstQuote = massQuote.getQuotes().iterator().next();
        Integer productNum = EMDIParsersUtil.getProductNum(firstQuote.getTradable());
        Action action = getAction(firstQuote);

        Group message = ff.createMessage(ETIMessageType.QUOTE_REQUEST.name);
        message.add(ff.create("QuoteID", Long.parseLong(massQuote.getUserReference())));
        message.add(ff.create("MarketSegmentID", productNum));
        message.add(ff.createEnum("PriceValidityCheckType", priceValidation));
        // If the first quote is a MODIFY the whole request uses TotalSize; otherwise it uses
        // OpenSize.
        message.add(ff.createEnum("QuoteSizeType", getQuoteType(action)));
        if (tradeEnrichmentRule >= 0) {
            message.add(ff.create("EnrichmentRuleID", tradeEnrichmentRule));
        }
        Sequence seq = ff.createSequence("NoQuoteEntries");
        for (TwoSidedQuote quote : massQuote.getQuotes()) {
            seq.addGrp(generateQuoteMessage(quote));
        }
        // The entry count, cast to short, equals the number of groups added in the loop above.
        message.add(ff.create("NoQuoteEntries", (short) massQuote.getQuotes().size()));
        message.addGrp(seq);
        if (SMPId != null) {
            message.add(ff.create("MatchInstCrossID", SMPId));
        }
        return message;
    }

    protected Group generateQuoteMessage(TwoSidedQuote quote) {
        // Derives the action from the quote itself; cancelTwoSidedQuote calls the other overload
        // to force CANCEL.
        return generateQuoteMessage(quote, getAction(quote));
    }

    protected Group generateQuoteMessage(TwoSidedQuote quote, Action action) {
        Group group = ff.createGroup("NoQuoteEntries");

        Tradable tradable = quote.getTradable();
        group.add(ff.create("SecurityID", getSecurityID(tradable)));

        // Prices are only sent for a side with a positive amount, and never for a cancel.
        if (!action.equals(Action.CANCEL)) {
            if (0 < quote.getBuyAmount()) {
                group.add(ff.create("BidPx", convertPrice(tradable, quote.getBuyPrice(),
                            quote.getBuyAmount())));
            }
            if (0 < quote.getSellAmount()) {
                group.add(ff.create("OfferPx", convertPrice(tradable, quote.getSellPrice(),
                            quote.getSellAmount())));
            }
        }

        // A size goes out when the side has an amount, on every cancel, or on a modify whose old
        // quote had that side, so a side dropped in a modify is sent as 0. E.g. old buy 10 and new
        // buy 0 sends BidSize 0 with no BidPx. quoteToReplace is only read when the action is
        // MODIFY.
        if (0 < quote.getBuyAmount() || action.equals(Action.CANCEL) || (action.equals(
                    Action.MODIFY) && 0 < quote.quoteToReplace.getBuyAmount())) {
            group.add(ff.create("BidSize", getBuyAmount(quote, action)));
        }

        if (0 < quote.getSellAmount() || action.equals(Action.CANCEL) || (action.equals(
                    Action.MODIFY) && 0 < quote.quoteToReplace.getSellAmount())) {
            group.add(ff.create("OfferSize", getSellAmount(quote, action)));
        }

        return group;
    }

    private int getBuyAmount(TwoSidedQuote quote, Action action) {
        switch (action) {
        case CANCEL:
            return 0;
        case MODIFY:
            TwoSidedQuote oldQuote = quote.quoteToReplace;
            int buyAmount = quote.getBuyAmount();
            // New amount plus what the old quote already filled, e.g. a new amount of 7 with 2
            // filled sends 9. A zero amount stays 0, which pulls that side.
            return buyAmount > 0 ? buyAmount + oldQuote.getBuyFillAmount() : 0;
        default:
            return quote.getBuyAmount();
        }
    }

    private int getSellAmount(TwoSidedQuote quote, Action action) {
        switch (action) {
        case CANCEL:
            return 0;
        case MODIFY:
            TwoSidedQuote oldQuote = quote.quoteToReplace;
            int sellAmount = quote.getSellAmount();
            // Same rule as getBuyAmount, applied to the sell side with the old quote's sell fills.
            return sellAmount > 0 ? sellAmount + oldQuote.getSellFillAmount() : 0;
        default:
            return quote.getSellAmount();
        }
    }

    /**
     * TotalSize for modifies pairs with the fill-inclusive sizes from getBuyAmount and
     * getSellAmount; new entries and cancels use OpenSize.
     */
    private String getQuoteType(Action action) {
        if (action.equals(Action.MODIFY)) {
            return "TotalSize";
        }
        return "OpenSize";
    }

    public static Action getAction(TwoSidedQuote quote) {
        // Checked first, so an empty quote becomes a cancel even when it replaces an earlier
        // quote.
        if (quote.isEmpty()) {
            // No quantities == CANCEL
            return Action.CANCEL;
        } else if (null != quote.quoteToReplace) {
            // If quoteToReplace exists
            return Action.MODIFY;
        } else {
            // Otherwise == NEW
            return Action.NEW;
        }
    }

    @Override
    public boolean logMessageSequence() {
        return true;
    }

    @Override
    public int extractMsgNum(Message message) throws FieldNotFound {
        // MsgSeqNum().getField() yields the tag number used to look the field up in the Group. The
        // message must be a Group for the cast to succeed.
        Field seqNum = ((Group) message).get(new MsgSeqNum().getField());
        // Returns -1 when no sequence number field is present.
        return null != seqNum ? ((Number) seqNum.getValue()).intValue() : -1;
    }

    /**
     * Per-entry classification returned by getAction. It steers which prices and sizes are sent
     * and, for mass quotes, the QuoteSizeType.
     */
    public enum Action {
        NEW, MODIFY, CANCEL;
    }


    public Message activateQuotes(BaseAsset baseAsset, @Nullable TradableType tradableType,
            boolean quotesActive) {
        // Releases or suspends quotes for a product segment in this session, depending on
        // quotesActive.
        Group message = ff.createMessage(ETIMessageType.QUOTE_ACTIVATION_REQUEST.name);
        // A null tradableType falls back to future for the segment lookup, and in that case
        // ProductComplex is left out of the message.
        Integer productNum = EMDIParsersUtil.getProductNum(baseAsset,
                tradableType != null ? tradableType : TradableType.future, null);
        message.add(ff.create("MarketSegmentID", productNum));
        message.add(ff.create("TargetPartyIDSessionID", partyIDSessionID));
        message.add(ff.createEnum("MassActionType",
                quotesActive ? "Release_quotes" : "Suspend_quotes"));

        if (tradableType != null) {
            // Futures map to simple_instrument; every other type is sent as futures_Spread.
            message.add(
                    ff.createEnum("ProductComplex",
                            tradableType.isFuture() ? "simple_instrument" : "futures_Spread"));
        }

        return message;
    }

    public Message setMarketProtectionParameters(
            BaseAsset baseAsset,
            @Nullable TradableType tradableType,
            int timeFrameInMillis,
            int delta) {
        Group message = ff.createMessage(
                ETIMessageType.MARKET_MAKER_PARAMETERS_DEFINITION.name);
        // ExposureDuration takes the time frame in milliseconds exactly as given.
        message.add(ff.create("ExposureDuration", timeFrameInMillis));
        // The segment lookup defaults to future when tradableType is null, the same as in
        // activateQuotes.
        Integer productNum = EMDIParsersUtil.getProductNum(baseAsset,
                tradableType != null ? tradableType : TradableType.future, null);
        message.add(ff.create("MarketSegmentID", productNum));
        message.add(ff.create("TargetPartyIDSessionID", partyIDSessionID));

        // Only Delta carries a value from the caller; CumQty, PctCount and Vega are always sent as
        // 0.
        message.add(ff.create("CumQty", 0));
        message.add(ff.create("PctCount", 0));
        message.add(ff.create("Delta", delta));
        message.add(ff.create("Vega", 0));

        // ProductComplex is added only for an explicit tradableType, with the same
        // future-or-spread mapping as in activateQuotes.
        if (tradableType != null) {
            message.add(
                    ff.createEnum("ProductComplex",
                            tradableType.isFuture() ? "simple_instrument" : "futures_Spread"));
        }

        return message;
    }
}

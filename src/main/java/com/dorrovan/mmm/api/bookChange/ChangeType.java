/*
 * Classifies each book or market-state change as a constant that carries a fixed database ID, an
 * optional bid/ask side, and trade and implied flags. Static getType overloads map EMDI, Liffe and
 * CME entry types and book sides onto these constants. The getTradeType overloads do the same for
 * buy/sell aggressor sides and ticker markers. getId can offset the database ID by a depth layer.
 */
package com.dorrovan.mmm.api.bookChange;

import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TickerMarker;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEEntryType;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDIEntryType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums.LiffeMarketUpdateType;
import com.dorrovan.mmm.model.Ticker;

/**
 * @description Describes the different types (tradable side and market state) that can be changed by a MarketChange.
 */
public enum ChangeType {
    /**
     * Unknown, PacketLoss and TradingPhase have no side and are neither trades nor implied, so
     * getAction returns null for them.
     */
    Unknown(0), PacketLoss(1), TradingPhase(2),

    /**
     * OffScreenTrade is a trade with no side. getTradeType(BuySell, boolean) returns it for any
     * BuySell constant other than buy or sell, and the marker overload returns it for off-screen,
     * volume-adjustment and reference-price markers.
     */
    OffScreenTrade(3, null, true, false),

    TradeBuy(10, BidAsk.bid, true, false),
    TradeSell(20, BidAsk.ask, true, false),
    Trade(30, null, true, false),

    ImpliedTradeBuy(50, BidAsk.bid, true, true),
    ImpliedTradeSell(60, BidAsk.ask, true, true),
    ImpliedTrade(70, null, true, true),

    Bid(110, BidAsk.bid),
    Ask(120, BidAsk.ask),

    ImpliedBid(150, BidAsk.bid, false, true),
    ImpliedAsk(160, BidAsk.ask, false, true),
    ;

    /**
     * Do not modify these IDs. They match the DB.
     */
    private int dbId;
    /**
     * Bid and ask types give the BidAsk's action; types with no side, such as Trade, give null.
     */
    public BuySell getAction() {
        return bidAsk != null ? bidAsk.getAction() : null;
    }

    /**
     * Maps a book side to the non-implied Bid or Ask.
     */
    public static ChangeType getType(BidAsk side) {
        return getType(side, false);
    }

    public static ChangeType getType(EMDIEntryType emdiEntryType) {
        return getType(emdiEntryType, false);
    }

    /**
     * EMDI bids and offers become Bid/Ask or their implied forms depending on isImplied. Trades
     * are always Trade whatever isImplied is. Any other entry type gives null rather than Unknown.
     */
    public static ChangeType getType(EMDIEntryType emdiEntryType, boolean isImplied) {
        switch (emdiEntryType) {
            case Bid: return isImplied ? ImpliedBid : Bid;
            case Offer: return isImplied ? ImpliedAsk : Ask;
            case Trade: return Trade;
            default: return null;
        }
    }

    /**
     * Unlike the EMDI overload, the implied sides come from the entry type itself. Unmapped types
     * return null.
     */
    public static ChangeType getType(LiffeMarketUpdateType liffeMarketUpdateType) {
        switch (liffeMarketUpdateType) {
            case bid: return Bid;
            case ask: return Ask;
            case implied_bid: return ImpliedBid;
            case implied_ask: return ImpliedAsk;
            case trade: return Trade;
            default: return null;
        }
    }

    /**
     * CME Offer maps to Ask; entry types not listed return null.
     */
    public static ChangeType getType(CMEEntryType cmeMarketUpdateType) {
        switch (cmeMarketUpdateType) {
            case Bid: return Bid;
            case Offer: return Ask;
            case ImpliedBid: return ImpliedBid;
            case ImpliedAsk: return ImpliedAsk;
            case Trade: return Trade;
            default: return null;
        }
    }

    /**
     * Sides other than bid and ask give Unknown. A null side throws NullPointerException at the
     * switch, unlike getTradeType(BuySell, boolean), which checks for null first.
     */
    public static ChangeType getType(BidAsk side, boolean isImplied) {
        switch (side) {
            case bid: return isImplied ? ImpliedBid : Bid;
            case ask: return isImplied ? ImpliedAsk : Ask;
            default: return Unknown;
        }
    }

    /**
     * A null aggressor side yields the unsided Trade or ImpliedTrade. Buy and sell give the sided
     * trade types. Any other constant gives OffScreenTrade regardless of isImplied.
     */
    public static ChangeType getTradeType(BuySell side, boolean isImplied) {
        if (side == null) {
            return isImplied ? ImpliedTrade : Trade;
        }

        switch (side) {
            case buy: return isImplied ? ImpliedTradeBuy : TradeBuy;
            case sell: return isImplied ? ImpliedTradeSell : TradeSell;
            default: return OffScreenTrade;
        }
    }

    private boolean isTrade = false;
    public boolean isTrade() {
        return isTrade;
    }

    private boolean isImplied = false;
    public boolean isImplied() {
        return isImplied;
    }

    public BidAsk bidAsk = null;

    /**
     * Shorthand for a type with no side that is neither a trade nor implied.
     */
    ChangeType(int dbId) {
        this(dbId, null);
    }

    ChangeType(int dbId, BidAsk bidAsk) {
        this(dbId, bidAsk, false, false);
    }

    ChangeType(int dbId, BidAsk bidAsk, boolean isTrade, boolean isImplied) {
        this.dbId = dbId;
        this.bidAsk = bidAsk;
        this.isTrade = isTrade;
        this.isImplied = isImplied;
    }

    /**
     * Reads the marker and aggressor side straight from the ticker's fields.
     */
    public static ChangeType getTradeType(Ticker ticker) {
        return getTradeType(ticker.marker, ticker.aggSide);
    }

    /**
     * A null marker, or a marker not listed in the switch that is taken, gives Unknown. Strategy
     * is treated like Implied. Indicative maps to OffScreenTrade only when aggSide is null; with a
     * side it falls through to Unknown. Example: Outright with a buy side gives TradeBuy, and
     * Outright with no side gives Trade.
     */
    public static ChangeType getTradeType(TickerMarker marker, BuySell aggSide) {
        if (marker != null) {
            if (aggSide == null) {
                switch (marker) {
                    case Outright: return Trade;
                    case Strategy:
                    case Implied: return ImpliedTrade;

                    case OffScreen:
                    case VolumeAdjustment:
                    case Indicative:
                    case ReferencePrice: return OffScreenTrade;
                }
            } else {
                switch (marker) {
                    case Outright: return aggSide.isBuy() ? TradeBuy : TradeSell;
                    case Strategy:
                    case Implied: return aggSide.isBuy() ? ImpliedTradeBuy : ImpliedTradeSell;

                    case OffScreen:
                    case VolumeAdjustment:
                    case ReferencePrice: return OffScreenTrade;
                }
            }
        }

        return Unknown;
    }

    public int getId() {
        return dbId;
    }

    /**
     * Adds the layer, clamped to 0..9, to the database ID; a null layer adds nothing. Example: Bid
     * (110) with layer 3 gives 113, layer 12 gives 119 and layer -1 gives 110.
     */
    public int getId(Integer layer) {
        return dbId + (layer != null ? Math.min(Math.max(0, layer), 9) : 0);
    }
}

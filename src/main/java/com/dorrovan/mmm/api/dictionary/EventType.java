/*
 * Decides, per event kind, whether a Tradable or Ticker snapshot should pass, by comparing its
 * current values with the last values recorded for the same key. The record is kept in static maps
 * that every constant shares: update(Tradable) writes ask and bid amounts and prices per layer,
 * and update(Ticker) writes the ticker amount and price. filter reads those maps and never writes
 * them, so the baseline only moves when update is called. A caller that filters a snapshot and
 * then updates with it gets "changed since the last update" semantics. Calling update first would
 * make the tradable checks compare the snapshot with itself.
 */
package com.dorrovan.mmm.api.dictionary;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.model.Ticker;

import java.util.HashMap;
import java.util.Map;

public enum EventType {
    TradableChanged(Type.tradable),
    TradableChanged0(Type.tradable),
    TradableChanged1(Type.tradable),
    TradableChanged2(Type.tradable),
    TradableChanged0V(Type.tradable),
    TradableChanged1V(Type.tradable),
    TradableChanged2V(Type.tradable),
    TradableChanged3V(Type.tradable),
    TradableChanged4V(Type.tradable),
    TradableChanged0P(Type.tradable),
    TradableChanged1P(Type.tradable),
    TradableChanged2P(Type.tradable),
    TradableChanged3P(Type.tradable),
    TradableChanged4P(Type.tradable),
    Ticker(Type.ticker),
    TickerV(Type.ticker),
    TickerP(Type.ticker),
    TradableChangedAsk0V(Type.tradable),
    TradableChangedAsk1V(Type.tradable),
    TradableChangedAsk2V(Type.tradable),
    TradableChangedAsk3V(Type.tradable),
    TradableChangedAsk4V(Type.tradable),
    TradableChangedAsk0P(Type.tradable),
    TradableChangedAsk1P(Type.tradable),
    TradableChangedAsk2P(Type.tradable),
    TradableChangedAsk3P(Type.tradable),
    TradableChangedAsk4P(Type.tradable),
    TradableChangedBid0V(Type.tradable),
    TradableChangedBid1V(Type.tradable),
    TradableChangedBid2V(Type.tradable),
    TradableChangedBid3V(Type.tradable),
    TradableChangedBid4V(Type.tradable),
    TradableChangedBid0P(Type.tradable),
    TradableChangedBid1P(Type.tradable),
    TradableChangedBid2P(Type.tradable),
    TradableChangedBid3P(Type.tradable),
    TradableChangedBid4P(Type.tradable);

    /**
     * Last ticker amount and price, keyed by the Tradable returned from ticker.getTradable()
     * rather than by the Ticker itself. Only update(Ticker) writes these maps, and only TickerV
     * and TickerP read them.
     */
    private static final Map<Tradable, Integer> tickerAmountMap = new HashMap<>();
    private static final Map<Tradable, Float> tickerPriceMap = new HashMap<>();
    /**
     * Outer key is a layer index and inner key is the Tradable, so
     * asksLayerAmountMap.get(2).get(t) is the ask amount last recorded for layer 2 of t. The maps
     * are static and shared by every constant, so one update call serves the filters of all
     * constants.
     */
    private static final Map<Integer, Map<Tradable, Integer>> asksLayerAmountMap = new HashMap<>();
    private static final Map<Integer, Map<Tradable, Integer>> bidsLayerAmountMap = new HashMap<>();
    private static final Map<Integer, Map<Tradable, Float>> asksLayerPriceMap = new HashMap<>();
    private static final Map<Integer, Map<Tradable, Float>> bidsLayerPriceMap = new HashMap<>();

    static {
        // Creates an inner map for each layer index from 0 to 9 before any constant can use them.
        // Because of this, get(i) in filter and update returns a map, not null, for those indices.
        // No other layer index has an inner map.
        for (int i=0; i<10; i++) {
            asksLayerAmountMap.put(i, new HashMap<>());
            bidsLayerAmountMap.put(i, new HashMap<>());
            asksLayerPriceMap.put(i, new HashMap<>());
            bidsLayerPriceMap.put(i, new HashMap<>());
        }
    }

    /**
     * The category fixed at construction. Only isTradable reads it, and filter(Object, boolean)
     * uses isTradable on its forced path.
     */
    private final Type type;
    EventType(Type type) {
        this.type = type;
    }

    /**
     * True for every constant built with Type.tradable. That covers all constants except Ticker,
     * TickerV and TickerP.
     */
    public boolean isTradable() {
        return type == Type.tradable;
    }

    /**
     * When forceSend is true the object is not inspected at all. The forced answer is simply the
     * category: TradableChangedAsk3P returns true even for a Ticker argument, and TickerV returns
     * false even for a Ticker. When forceSend is false the call falls through to the change test.
     */
    public boolean filter(Object object, boolean forceSend) {
        if (forceSend) return isTradable();
        else return filter(object);
    }

    /**
     * Dispatches on the constant. Each Tradable case looks up a fixed set of stored values, and
     * each Ticker case has its own check. A stored value counts as changed only when it exists and
     * compares unequal, with != against the matching getter of the current object. Any object of
     * the wrong class yields false.
     */
    public boolean filter(Object object) {
        switch (this) {
            // Scans every layer the current tradable reports and returns true at the first layer
            // where any of the four stored values differs. For example, if layer 1 has a stored
            // ask amount of 5 while getAskAmount(1) now gives 7, the scan stops at i=1 and returns
            // true. Layer 0 is still checked first.
            case TradableChanged:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int numberOfLayers = tradable.getNumberOfLayers();
                    // The loop bound comes from the tradable being filtered, not from what update
                    // stored. Layers that were never recorded yield null and are skipped by the
                    // guards below.
                    for (int i=0; i<numberOfLayers; i++) {
                        // Every clause tests for null before comparing. A missing entry means no
                        // baseline exists yet, so it counts as unchanged, and the short-circuiting
                        // && avoids comparing against null. As a result, a tradable that was never
                        // passed to update always gives false here.
                        if ((asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i))
                                || (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i))
                                || (bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i))
                                || (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i))) {
                            return true;
                        }
                    }
                }
                // Reached when the object is not a Tradable or when no recorded layer differed.
                return false;
            // Checks all four values of layer 0.
            case TradableChanged0:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    if (object instanceof Tradable) {
                        // Same four comparisons as TradableChanged, but fixed to layer 0 instead
                        // of looping over the layers.
                        int i=0;
                        if ((asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i))
                                || (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i))
                                || (bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i))
                                || (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i))) {
                            return true;
                        }
                    }
                }
                return false;
            // Same four-value test, pinned to layer 1. TradableChanged2 below does the same for
            // layer 2. No all-values constant exists for layers 3 or 4.
            case TradableChanged1:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=1;
                    if ((asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i))
                            || (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i))
                            || (bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i))
                            || (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i))) {
                        return true;
                    }
                }
                return false;
            case TradableChanged2:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=2;
                    if ((asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i))
                            || (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i))
                            || (bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i))
                            || (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i))) {
                        return true;
                    }
                }
                return false;
            // Amount-only (V) cases look at ask and bid amounts and ignore prices.
            case TradableChanged0V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=0;
                    // Either side moving is enough. For example, stored bid amount 10 against a
                    // current getBidAmount(0) of 10 does not fire, but a stored ask amount of 3
                    // against a current 4 does.
                    if ((asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i))
                            || (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i))) {
                        return true;
                    }
                }
                return false;
            case TradableChanged1V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=1;
                    if ((asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i))
                            || (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i))) {
                        return true;
                    }
                }
                return false;
            case TradableChanged2V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=2;
                    if ((asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i))
                            || (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i))) {
                        return true;
                    }
                }
                return false;
            case TradableChanged3V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=3;
                    if ((asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i))
                            || (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i))) {
                        return true;
                    }
                }
                return false;
            // Layer 4 is the deepest layer any single-layer constant checks, even though the
            // static block prepares inner maps up to layer 9.
            case TradableChanged4V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=4;
                    if ((asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i))
                            || (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i))) {
                        return true;
                    }
                }
                return false;
            // Price-only cases compare bid and ask prices at one layer and ignore amounts.
            case TradableChanged0P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=0;
                    // The parentheses here differ from the V cases, but && binds tighter than ||.
                    // Each null check therefore still guards its own comparison, and the two sides
                    // are ORed.
                    if ((bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i)
                            || (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i)))) {
                        return true;
                    }
                }
                return false;
            case TradableChanged1P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=1;
                    if ((bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i)
                            || (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i)))) {
                        return true;
                    }
                }
                return false;
            case TradableChanged2P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=2;
                    if ((bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i)
                            || (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i)))) {
                        return true;
                    }
                }
                return false;
            case TradableChanged3P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=3;
                    if ((bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i)
                            || (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i)))) {
                        return true;
                    }
                }
                return false;
            case TradableChanged4P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=4;
                    if ((bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i)
                            || (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i)))) {
                        return true;
                    }
                }
                return false;
            // Ask-amount cases check only the ask amount at one layer. A change in the bid amount
            // or in either price at that layer does not make them pass.
            case TradableChangedAsk0V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=0;
                    if (asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedAsk1V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=1;
                    if (asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedAsk2V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=2;
                    if (asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedAsk3V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=3;
                    if (asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedAsk4V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=4;
                    if (asksLayerAmountMap.get(i).get(tradable) != null && asksLayerAmountMap.get(i).get(tradable) != tradable.getAskAmount(i)) {
                        return true;
                    }
                }
                return false;
            // Ask-price cases check only the ask price at their layer, so an amount change alone
            // returns false.
            case TradableChangedAsk0P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=0;
                    if (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedAsk1P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=1;
                    if (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedAsk2P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=2;
                    if (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedAsk3P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=3;
                    if (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedAsk4P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=4;
                    if (asksLayerPriceMap.get(i).get(tradable) != null && asksLayerPriceMap.get(i).get(tradable) != tradable.getAsk(i)) {
                        return true;
                    }
                }
                return false;
            // Bid-amount cases mirror the ask-amount group, using bidsLayerAmountMap and
            // getBidAmount with the layer index fixed per constant.
            case TradableChangedBid0V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=0;
                    if (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedBid1V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=1;
                    if (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedBid2V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=2;
                    if (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedBid3V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=3;
                    if (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedBid4V:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=4;
                    if (bidsLayerAmountMap.get(i).get(tradable) != null && bidsLayerAmountMap.get(i).get(tradable) != tradable.getBidAmount(i)) {
                        return true;
                    }
                }
                return false;
            // Bid-price cases mirror the ask-price group, using bidsLayerPriceMap and getBid with
            // the layer index fixed per constant.
            case TradableChangedBid0P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=0;
                    if (bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedBid1P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=1;
                    if (bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedBid2P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=2;
                    if (bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i)) {
                        return true;
                    }
                }
                return false;
            case TradableChangedBid3P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=3;
                    if (bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i)) {
                        return true;
                    }
                }
                return false;
            // Last single-side case. It fires only when a stored layer 4 bid price exists and
            // differs.
            case TradableChangedBid4P:
                if (object instanceof Tradable) {
                    Tradable tradable = (Tradable) object;
                    int i=4;
                    if (bidsLayerPriceMap.get(i).get(tradable) != null && bidsLayerPriceMap.get(i).get(tradable) != tradable.getBid(i)) {
                        return true;
                    }
                }
                return false;
            // Accepts any Ticker without consulting stored state, so repeated identical tickers
            // all pass.
            case Ticker:
                if (object instanceof Ticker) {
                    return true;
                } else {
                    return false;
                }
            // Unlike the Tradable cases, a missing baseline counts as a change here, so the first
            // Ticker seen for a tradable passes.
            case TickerV:
                if (object instanceof Ticker) {
                    Ticker ticker = (Ticker) object;
                    // Worked example: with no stored amount the result is true. After update
                    // stored 100, a ticker with amount 100 gives false and one with 120 gives
                    // true.
                    return tickerAmountMap.get(ticker.getTradable()) == null || tickerAmountMap.get(ticker.getTradable()) != ticker.getAmount();
                } else {
                    return false;
                }
            // Same rule as TickerV, applied to the price and tickerPriceMap. A ticker for an
            // unrecorded tradable passes, and a later one passes only if its price compares
            // unequal.
            case TickerP:
                if (object instanceof Ticker) {
                    Ticker ticker = (Ticker) object;
                    return tickerPriceMap.get(ticker.getTradable()) == null || tickerPriceMap.get(ticker.getTradable()) != ticker.getPrice();
                } else {
                    return false;
                }
            // Each constant has its own case above, so this branch only gives the method a return
            // on every path.
            default:
                return false;
        }
    }

    /**
     * Records the current four values of every layer the tradable reports, overwriting earlier
     * entries for the same tradable. For example, after update of a tradable reporting 3 layers,
     * layers 0, 1 and 2 have baselines. A later filter on layer 3 still sees null and returns
     * false.
     */
    public static void update(Tradable tradable) {
        // The bound is re-read on each pass. Only layer indices 0 to 9 have an inner map for
        // get(i) to return.
        for (int i=0; i<tradable.getNumberOfLayers(); i++) {
            asksLayerAmountMap.get(i).put(tradable, tradable.getAskAmount(i));
            bidsLayerAmountMap.get(i).put(tradable, tradable.getBidAmount(i));
            asksLayerPriceMap.get(i).put(tradable, tradable.getAsk(i));
            bidsLayerPriceMap.get(i).put(tradable, tradable.getBid(i));
        }
    }

    /**
     * Overwrites the baseline for the ticker's tradable, so two different tickers sharing one
     * tradable replace each other's recorded amount and price.
     */
    public static void update(Ticker ticker) {
        tickerAmountMap.put(ticker.getTradable(), ticker.getAmount());
        tickerPriceMap.put(ticker.getTradable(), ticker.getPrice());
    }

    /**
     * Category used only by isTradable. It decides which constants a forced filter call approves.
     */
    private enum Type {
        tradable, ticker
    }
}

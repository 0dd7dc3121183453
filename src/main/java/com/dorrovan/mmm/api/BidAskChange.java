/*
 * Records which sides of a tradable's book changed as one fixed constant, keeping price changes
 * apart from amount-only changes. Factories build a constant from four flags or from QuotesChange
 * values, and add merges two changes by OR-ing their flags and reducing them again.
 */
package com.dorrovan.mmm.api;

import com.dalrolio.capital.model.enums.BuySell;

public enum BidAskChange {
    /**
     * Constructor flags come in the order bid, bidAmount, ask, askAmount, unlike fromBooleans,
     * which takes bid, ask, bidAmount, askAmount; both sets only the two price flags.
     */
    bid(true, false, false, false), ask(false, false, true, false), bidAmount(false, true, false,
            false), askAmount(false, false, false, true), both(true, false, true,
            false), bothAmounts(false, true, false, true), none(false, false, false, false);

    /**
     * Static and shared by every caller; while true, fromBooleans returns both for any input, even
     * all-false flags.
     */
    private static boolean warmupMode = false;

    public boolean isNone() {
        return this.equals(BidAskChange.none);
    }

    public boolean bidChanged() {
        return bidChanged;
    }

    public boolean askChanged() {
        return askChanged;
    }

    public boolean bidAmountChanged() {
        return bidAmountChanged;
    }

    public boolean askAmountChanged() {
        return askAmountChanged;
    }

    public static BidAskChange fromBooleans(boolean bidChanged, boolean askChanged, boolean bidAmountChange,
            boolean askAmountChanged) {
        if (warmupMode) { // when this mode is active the user cannot listen to indications in between bid and ask for tenders so everything is interprated as
            // a change
            return BidAskChange.both;
        }
        // Price changes win over amount changes, and ask wins over bid: ask with bidAmount gives
        // both, bid with askAmount gives both, and bid with bidAmount gives plain bid.
        if (bidChanged && (askChanged || askAmountChanged) || (askChanged && bidAmountChange)) {
            return BidAskChange.both;
        }

        if (askChanged) { // need also to consider ask amount changed but not ask changed?
            return BidAskChange.ask;
        }
        if (bidChanged) {
            return BidAskChange.bid;
        }

        if (bidAmountChange && askAmountChanged) {
            return BidAskChange.bothAmounts;
        }

        if (bidAmountChange) {
            return BidAskChange.bidAmount;
        }
        if (askAmountChanged) {
            return BidAskChange.askAmount;
        }
        return BidAskChange.none;
    }

    private final boolean bidChanged;
    private final boolean bidAmountChanged;
    private final boolean askChanged;
    private final boolean askAmountChanged;


    private BidAskChange(boolean bidChanged, boolean bidAmountChanged, boolean askChanged,
            boolean askAmountChanged) {
        this.bidChanged = bidChanged;
        this.bidAmountChanged = bidAmountChanged;
        this.askChanged = askChanged;
        this.askAmountChanged = askAmountChanged;
    }

    /**
     * @return the warmupMode
     */
    public static boolean isWarmupMode() {
        return warmupMode;
    }

    /**
     * @param warmupMode the warmupMode to set
     */
    public static void setWarmupMode(boolean warmupMode) {
        BidAskChange.warmupMode = warmupMode;
    }

    /**
     * A null argument returns this. Otherwise the flags are OR-ed and reduced again, so
     * bid.add(askAmount) gives both, while bid.add(bidAmount) gives bid and the amount flag is
     * lost.
     */
    public BidAskChange add(BidAskChange otherChange) {
        if (otherChange == null) {
            return this;
        }
        return fromBooleans(bidChanged() || otherChange.bidChanged(),
                askChanged() || otherChange.askChanged(), bidAmountChanged() || otherChange.bidAmountChanged(),
                askAmountChanged() || otherChange.askAmountChanged());
    }

    /**
     * Both arguments must be non-null. A side counts as a price change when it is quote or order,
     * so order on the bid side with none on the ask gives bid.
     */
    public static BidAskChange fromQuoteChanges(QuotesChange bidChange, QuotesChange askChange) {
        return BidAskChange.fromBooleans((!bidChange.isNone() && !bidChange.isAmount()),
                (!askChange.isNone() && !askChange.isAmount()), bidChange.isAmount(), askChange.isAmount());
    }

    /**
     * A null change gives null rather than a constant. Only quote and amount set flags here, so
     * order gives none unless warmup mode is on.
     */
    public static BidAskChange fromQuoteChange(BuySell side, QuotesChange qChange) {
        if (qChange == null) {
            return null; // prevernt null pointer and other errors
        }
        if (qChange.isNone()) {
            return BidAskChange.none;
        }
        return BidAskChange.fromBooleans(side.isBuy() && qChange.isQuote(), side.isSell() && qChange.isQuote(),
                side.isBuy() && qChange.isAmount(), side.isSell() && qChange.isAmount());
    }
}

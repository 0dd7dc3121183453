/*
 * Keeps one side of a tradable's order book, bids or asks, as a price-ordered full book and
 * reports changes to listeners. The shared bidWrapper and askWrapper instances both run the same
 * template in the base class. A full snapshot or a single quote event first edits
 * Quotes.auxFullBook through side-specific hooks. Raw listeners then get the old and new quote
 * arrays, and then nQuotes is refreshed. The subclasses differ only in sort direction, which
 * Quotes they read, which raw callback fires and the BidAskChange they report.
 */
package com.dorrovan.mmm.api.ukraine.feed;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.ukraine.model.UAQuoteInfo;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Collections;
import java.util.List;

/**
 * The wrappers hold no mutable state: all book data lives in the Tradable's Quotes, so one
 * instance per side serves every tradable.
 */
public abstract class UkraineBidAskWrapper {

    public static final UkraineBidWrapper bidWrapper = new UkraineBidWrapper();
    public static final UkraineAskWrapper askWrapper = new UkraineAskWrapper();

    private final String name;
    /**
     * Reported to tradable listeners only by reflectQuotesChange; the snapshot path does not send
     * it.
     */
    private final BidAskChange bidAskChange;

    UkraineBidAskWrapper(String name, BidAskChange bidAskChange) {
        this.name = name;
        this.bidAskChange = bidAskChange;
    }

    public final String getName() {
        return name;
    }

    /**
     * Replaces the whole side with a snapshot capped at the tradable's market depth. Raw listeners
     * get nQuotes as the old array and auxQuotesCopy as the new one, so the argument-free reflect
     * that runs after the dispatch must stay after it. No tradable listener is notified here.
     */
    public void reflectMarketDepthQuotesChange(List<UAQuoteInfo> uaQuotes, Tradable tradable, RawBidAskChangeListeners rawBidAskChangeListeners) {
        overrideQuotes(uaQuotes, tradable);

        Quotes quotes = getQuotes(tradable);

        // The copy is built only when someone listens for raw changes; nQuotes is refreshed either
        // way.
        if (!rawBidAskChangeListeners.isEmpty()) {
            quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);
            dispatchRawChange(rawBidAskChangeListeners, tradable, quotes.nQuotes, quotes.auxQuotesCopy, false, false);
        }

        quotes.reflectFullBookToNQuotes();
    }

    /**
     * New and Updated both upsert by price, and Deleted removes by price. Any other state leaves
     * the book as it was but still dispatches and notifies. Dispatch and refresh run in the same
     * order as the snapshot path, then tradable listeners get this side's BidAskChange.
     */
    public void reflectQuotesChange(Tradable tradable, UAQuoteInfo quoteInfo, RawBidAskChangeListeners rawBidAskChangeListeners, TradableChangeListeners tradableChangeListeners) {

        switch (quoteInfo.quoteState) {
            case New:
            case Updated:
                addOrUpdateQuote(quoteInfo.amount, quoteInfo.price, tradable);
                break;
            case Deleted:
                removeQuote(quoteInfo.price, tradable);
                break;
        }

        Quotes quotes = getQuotes(tradable);

        if (!rawBidAskChangeListeners.isEmpty()) {
            quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);
            dispatchRawChange(rawBidAskChangeListeners, tradable, quotes.nQuotes, quotes.auxQuotesCopy, false, false);
        }

        quotes.reflectFullBookToNQuotes();

        tradableChangeListeners.tradableChanged(tradable, bidAskChange, BarakTimestamp.now());
    }

    protected abstract void addOrUpdateQuote(int amount, float price, Tradable tradable);

    protected abstract void removeQuote(float price, Tradable tradable);

    protected abstract void dispatchRawChange(RawBidAskChangeListeners rawBidAskChangeListeners,
                                              Tradable tradable,
                                              NativeQuote[] oldNQuotes,
                                              NativeQuote[] newNQuotes,
                                              boolean ticksSentTickerDriven,
                                              boolean implied);

    protected abstract void overrideQuotes(List<UAQuoteInfo> quotes, Tradable tradable);

    protected abstract Quotes getQuotes(Tradable tradable);


    public static class UkraineBidWrapper extends UkraineBidAskWrapper {
        UkraineBidWrapper() {
            super("Bid", BidAskChange.fromBooleans(true, false, true, false));
        }

        /**
         * Keeps bids in descending order: the walk stops at the first level priced at or below the
         * new price. Example: levels 10.5, 10.0, 9.5 and price 10.2 stop at 10.0, which differs,
         * so the result is 10.5, 10.2, 10.0, 9.5. Price 10.0 would instead overwrite that level's
         * amount. Reaching the header, as in an empty book, puts the quote after every level.
         */
        @Override
        public void addOrUpdateQuote(int quatity, float price, Tradable tradable) {
            CNode<NativeQuote> marker = getQuotes(tradable).auxFullBook.next();

            while (marker.isNotHeader() && price < marker.value.price) {
                marker = marker.next();
            }

            // Prices match only on exact float equality.
            if (marker.isNotHeader() && marker.value.price == price) {
                marker.value.amount = quatity;
            } else {
                marker.addBefore(new NativeQuote(quatity, price));
            }
        }

        /**
         * Removes only the first level whose price is exactly equal; an unknown price leaves the
         * book unchanged.
         */
        @Override
        public void removeQuote(float price, Tradable tradable) {
            CNode<NativeQuote> marker = getQuotes(tradable).auxFullBook.next();

            while (marker.isNotHeader()) {

                if (price == marker.value.price) {
                    marker.remove();
                    return;
                }

                marker = marker.next();
            }
        }

        @Override
        public void dispatchRawChange(RawBidAskChangeListeners rawBidAskChangeListeners, Tradable tradable, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean ticksSentTickerDriven, boolean implied) {
            rawBidAskChangeListeners.bidChanged(tradable, BarakTimestamp.now(), oldNQuotes, newNQuotes, ticksSentTickerDriven, implied);
        }

        /**
         * Rebuilds from scratch. The caller's list is sorted in place by UAQuoteInfo's natural
         * order, and only the first getMarketDepth() entries are appended. With depth 2 and five
         * quotes, the two first after sorting remain; depth 0 leaves the book empty.
         */
        @Override
        public void overrideQuotes(List<UAQuoteInfo> quotes, Tradable tradable) {
            getQuotes(tradable).auxFullBook.clear();
            Collections.sort(quotes);
            int counter = 0;
            for (UAQuoteInfo buyQuote : quotes) {
                if (counter == tradable.getMarketDepth()) {
                    break;
                }

                getQuotes(tradable).auxFullBook.addLast(new NativeQuote(buyQuote.amount, buyQuote.price));
                counter++;
            }
        }

        @Override
        protected Quotes getQuotes(Tradable tradable) {
            return tradable.getBids();
        }
    }

    public static class UkraineAskWrapper extends UkraineBidAskWrapper {
        UkraineAskWrapper() {
            super("Ask", BidAskChange.fromBooleans(false, true, false, true));
        }

        /**
         * Keeps asks ascending: the walk stops at the first level priced at or above the new one.
         * Example: levels 9.5, 10.0, 10.5 and price 10.0 overwrite the 10.0 amount, while 9.8 is
         * inserted before 10.0.
         */
        @Override
        public void addOrUpdateQuote(int quatity, float price, Tradable tradable) {
            CNode<NativeQuote> marker = getQuotes(tradable).auxFullBook.next();

            while (marker.isNotHeader() && price > marker.value.price) {
                marker = marker.next();
            }

            if (marker.isNotHeader() && marker.value.price == price) {
                marker.value.amount = quatity;
            } else {
                marker.addBefore(new NativeQuote(quatity, price));
            }
        }

        @Override
        public void removeQuote(float price, Tradable tradable) {
            CNode<NativeQuote> marker = getQuotes(tradable).auxFullBook.next();

            while (marker.isNotHeader()) {

                if (price == marker.value.price) {
                    marker.remove();
                    return;
                }

                marker = marker.next();
            }
        }

        @Override
        public void dispatchRawChange(RawBidAskChangeListeners rawBidAskChangeListeners, Tradable tradable, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean ticksSentTickerDriven, boolean implied) {
            rawBidAskChangeListeners.askChanged(tradable, BarakTimestamp.now(), oldNQuotes, newNQuotes, ticksSentTickerDriven, implied);
        }

        /**
         * Same depth-capped rebuild and the same sort as the bid side, applied to the ask book.
         */
        @Override
        public void overrideQuotes(List<UAQuoteInfo> quotes, Tradable tradable) {
            getQuotes(tradable).auxFullBook.clear();
            Collections.sort(quotes);
            int counter = 0;
            for (UAQuoteInfo sellQuote : quotes) {

                if (counter == tradable.getMarketDepth()) {
                    break;
                }

                getQuotes(tradable).auxFullBook.addLast(new NativeQuote(sellQuote.amount, sellQuote.price));
                counter++;
            }
        }

        @Override
        protected Quotes getQuotes(Tradable tradable) {
            return tradable.getAsks();
        }
    }

}

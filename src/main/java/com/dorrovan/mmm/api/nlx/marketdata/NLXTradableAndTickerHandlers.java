/*
 * Applies NLX incremental order-book entries to a Tradable's bid or ask full book (auxFullBook)
 * and then publishes that side. The handle methods only edit the full book. A dispatch method
 * copies the full book into the side's nQuotes and, only when listeners are registered, sends them
 * the raw change and then refreshes auxQuotesCopy. Callers therefore apply all deltas for a side
 * before dispatching it.
 */
package com.dorrovan.mmm.api.nlx.marketdata;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

import org.apache.log4j.Logger;

/**
 * Functions which handle orderbook updates in Tradables (and Quotes)
 * And functions to dispatch these events to listeners interested in them
 */
@Deprecated
public class NLXTradableAndTickerHandlers {
    private static final Logger log = Logger.getLogger(NLXTradableAndTickerHandlers.class);

    /**
     * Routes an ask entry to the shared change logic; the bid variant below differs only in the
     * side and wrapper it passes.
     */
    public static void handleOrderBookDeltaInformationAsk(Tradable tradable, char updateAction, int entryAmount, float entryPrice, boolean priceSet, int priceLevel) {
        handleChange(tradable.getAsks(), NLXBidAskWrapper.askWrapper, updateAction, entryAmount, entryPrice, priceSet, priceLevel);
    }

    public static void handleOrderBookDeltaInformationBid(Tradable tradable, char updateAction, int entryAmount, float entryPrice, boolean priceSet, int priceLevel) {
        handleChange(tradable.getBids(), NLXBidAskWrapper.bidWrapper, updateAction, entryAmount, entryPrice, priceSet, priceLevel);
    }

    /**
     * Publishes the bid side once its deltas are applied; every dispatch call in this class passes
     * implied as false.
     */
    public static void dispatchRawEventAndReflectChangesBid(Tradable tradable, BarakTimestamp timestamp, boolean tickerDriven, RawBidAskChangeListeners rawBidAskChangeListeners) {
        dispatchRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, tradable.getBids(), NLXBidAskWrapper.bidWrapper, tickerDriven, false);
    }

    public static void dispatchRawEventAndReflectChangesAsk(Tradable tradable, BarakTimestamp timestamp, boolean tickerDriven, RawBidAskChangeListeners rawBidAskChangeListeners) {
        dispatchRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, tradable.getAsks(), NLXBidAskWrapper.askWrapper, tickerDriven, false);
    }

    public static void handleOrderBookFlush(Tradable tradable, BarakTimestamp timestamp, RawBidAskChangeListeners rawBidAskChangeListeners) {
        if (tradable == null) {
            return;
        }

        // Empty both sides of the full book
        tradable.getBids().auxFullBook.clear();
        tradable.getAsks().auxFullBook.clear();

        // Each side is dispatched separately, bids before asks, so listeners see the emptied book
        // with tickerDriven false.
        dispatchRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, tradable.getBids(), NLXBidAskWrapper.bidWrapper, false, false);
        dispatchRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, tradable.getAsks(), NLXBidAskWrapper.askWrapper, false, false);
    }

    private static void handleChange(Quotes quotes, NLXBidAskWrapper bidAskWrapper, char updateAction, int entryAmount, float entryPrice, boolean priceSet, int priceLevel) {
        // Apply the change to the full order book
        CHeader<NativeQuote> fullBook = quotes.auxFullBook;
        // An updateAction other than '0', '1' or '2' falls through the switch with no change and
        // no log.
        switch (updateAction) {
            case '0' :          // New
                // New and Change need a price; without one the entry is dropped with only a
                // warning, so the book keeps its previous state.
                if (priceSet) {
                    bidAskWrapper.addQuote(entryAmount, entryPrice, priceLevel, fullBook);
                }
                else {
                    log.warn("New sent with empty price");
                }
                break;

            case '1' :          // Change
                if (priceSet) {
                    bidAskWrapper.updateQuote(entryAmount, entryPrice, priceLevel, fullBook);
                }
                else {
                    log.warn("Change sent with empty price");
                }
                break;

            // Delete needs only the price level, so priceSet and the amount are not checked.
            case '2':          // Delete
                bidAskWrapper.removeQuote(priceLevel, fullBook);
                break;
        }
    }

    /**
     * Reflects the full book into the quotes and, if there are listeners, dispatches the raw change to them
     * and reflects the full book into the auxiliary copy as well
     */
    private static void dispatchRawEventAndReflectChanges(RawBidAskChangeListeners rawBidAskChangeListeners, Tradable tradable, BarakTimestamp timestamp, Quotes quotes, NLXBidAskWrapper bidAskWrapper, boolean tickerDriven, boolean implied) {

        // nQuotes is refreshed before dispatch so listeners get the updated view next to
        // auxQuotesCopy, which this method has not yet refreshed for this change.
        quotes.reflectFullBookToNQuotes();
        if (!rawBidAskChangeListeners.isEmpty()) {
            bidAskWrapper.dispatchRawChange(rawBidAskChangeListeners, tradable, timestamp, quotes.auxQuotesCopy, quotes.nQuotes, tickerDriven, implied);
            // Refreshing the copy after dispatch brings it in step with the full book for the next
            // change; with no listeners the copy is left untouched.
            quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);

        }
    }
}

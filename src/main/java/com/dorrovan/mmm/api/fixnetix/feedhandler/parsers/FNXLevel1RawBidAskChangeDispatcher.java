/*
 * Reports a level 1 change on a single layer to raw bid or ask listeners as an old and a new quote
 * array, and does nothing when there are no listeners. The old array is the side's nQuotes; the
 * new one is its auxQuotesCopy with the given layer rewritten. tickerDriven is always passed as
 * false.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

public abstract class FNXLevel1RawBidAskChangeDispatcher {
    /**
     * Example: with layer 0 holding 300 at 10.5, a call with amount -1 and price 10.6 gives
     * listeners a new layer 0 of 300 at 10.6.
     */
    public static void dispatchBid(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, int layer, int amount, float price, boolean implied) {
        if (listeners.isEmpty()) {
            return;
        }

        NativeQuote[] oldNQuotes = tradable.getBids().nQuotes;
        NativeQuote[] newNQuotes = tradable.getBids().auxQuotesCopy;
        // Overwrites auxQuotesCopy in place, which assumes it already matches nQuotes for the
        // other layers. An amount or price of -1, meaning unchanged, keeps the old value.
        NativeQuote layerWhoChanged = newNQuotes[layer];
        layerWhoChanged.amount = amount != -1 ? amount : oldNQuotes[layer].amount;
        layerWhoChanged.price = price != -1 ? price : oldNQuotes[layer].price;

        listeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, false, implied);
    }

    /**
     * Works like dispatchBid, on the ask side.
     */
    public static void dispatchAsk(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, int layer, int amount, float price, boolean implied) {
        if (listeners.isEmpty()) {
            return;
        }

        NativeQuote[] oldNQuotes = tradable.getAsks().nQuotes;
        NativeQuote[] newNQuotes = tradable.getAsks().auxQuotesCopy;
        NativeQuote layerWhoChanged = newNQuotes[layer];
        layerWhoChanged.amount = amount != -1 ? amount : oldNQuotes[layer].amount;
        layerWhoChanged.price = price != -1 ? price : oldNQuotes[layer].price;

        listeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, false, implied);
    }
}

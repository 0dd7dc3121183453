/*
 * Turns one price-layer update for a tradable's bids or asks into a raw change event. The event is
 * sent only when the layer's amount or price differs from the current book. The bid and ask paths
 * mirror each other, and the overloads without a timestamp stamp the event with
 * BarakTimestamp.now().
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class RawBidAskChangeDispatcher {

    public static void dispatchBid(com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners listeners, Tradable tradable, int layer, int amount,
                                   float price, boolean implied) {
        dispatchBid(listeners, tradable, BarakTimestamp.now(), layer, amount, price, implied);
    }

    public static void dispatchAsk(com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners listeners, Tradable tradable, int layer, int amount,
                                   float price, boolean implied) {
        dispatchAsk(listeners, tradable, BarakTimestamp.now(), layer, amount, price, implied);
    }

    public static void dispatchBid(com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, int layer,
                                   int amount, float price, boolean implied) {
        // With no listeners there is nobody to notify, so the comparison and the copy are both
        // skipped.
        if (listeners.isEmpty()) {
            return;
        }

        NativeQuote[] nQuotes = tradable.getBids().nQuotes;
        // layer must be a valid index into the quote array, or the array access throws.
        NativeQuote changingLayer = nQuotes[layer];

        // For example, if layer 0 holds amount 5 at price 10.5, an update of 5 at 10.5 sends
        // nothing, while 6 at 10.5 sends an event. Prices are compared as exact float values.
        boolean dispatch = changingLayer.amount != amount || changingLayer.price != price;

        if (dispatch) {
            // Only the copy is changed, so the tradable's own quotes stay as they were. Listeners
            // receive the old array and the new one, which differ only at this layer.
            NativeQuote[] newNQuotes = tradable.getBids().copyNQuotes();
            NativeQuote changedLayer = newNQuotes[layer];
            changedLayer.amount = amount;
            changedLayer.price = price;

            listeners.bidChanged(tradable, timestamp, nQuotes, newNQuotes, false, implied);
        }
    }

    public static void dispatchAsk(com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, int layer,
                                   int amount, float price, boolean implied) {
        if (listeners.isEmpty()) {
            return;
        }

        NativeQuote[] nQuotes = tradable.getAsks().nQuotes;
        NativeQuote changingLayer = nQuotes[layer];

        boolean dispatch = changingLayer.amount != amount || changingLayer.price != price;

        if (dispatch) {
            NativeQuote[] newNQuotes = tradable.getAsks().copyNQuotes();
            NativeQuote changedLayer = newNQuotes[layer];
            changedLayer.amount = amount;
            changedLayer.price = price;

            listeners.askChanged(tradable, timestamp, nQuotes, newNQuotes, false, implied);
        }
    }

}

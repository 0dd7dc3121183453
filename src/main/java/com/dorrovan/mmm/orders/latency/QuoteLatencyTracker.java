/*
 * Tracks one side of a two-sided quote with the same timing logic as OrderLatencyTracker. It
 * passes no Order, takes price and amount from the quote's side, and sets all three tracking flags
 * to false. So OLTsManager never forwards feed events to it or issues update or cancel follow-ups.
 * quoteHandled plays the role of orderHandled, and the getters are overridden to read identifiers
 * from the quote.
 */
package com.dorrovan.mmm.orders.latency;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class QuoteLatencyTracker extends OrderLatencyTracker {

    private final TwoSidedQuote quote;


    public QuoteLatencyTracker(TwoSidedQuote quote, BuySell side, OLTsManager oltsManager, OrderAction orderAction, int tcCount) {
        // The order argument is null, so base methods that read the order are overridden below.
        super(null, oltsManager, orderAction, tcCount, quote.getTradable().getId(), quote.getTradable().getType(), side, quote.getSide(side).amount, quote.getSide(side).price, false, false, false);
        this.quote = quote;
    }


    @Override
    protected String getTradableId() {
        return quote.getTradable().getId();
    }


    @Override
    protected String getOrderId() {
        return quote.getQuoteId();
    }


    @Override
    protected String getUserReference() {
        return quote.getUserReference();
    }


    public void quoteHandled(TwoSidedQuote quote) {
        // Same rule as orderHandled: the first quote event stamps the approval and later ones are
        // ignored.
        if (orderApprovedTime > 0 || quote == null)
            return;

        orderApprovedTime = System.nanoTime();
        if (inBookTime > 0 || !OLTsManager.trackOrdersInMarket) {
            doneTracking();
        }
    }

    @Override
    public void bidChanged(Tradable t, BarakTimestamp barakTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean cmd, boolean impliedChange) {
        //Don't have a case for this yet
    }


    @Override
    public void askChanged(Tradable t, BarakTimestamp barakTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean cmd, boolean impliedChange) {
        //Don't have a case for this yet
    }
}

/*
 * Keeps one side of a price-level order book sorted best first and routes that side's changes to
 * the matching listener callback. The abstract base holds the list-update logic. Each nested
 * subclass supplies only its side's idea of a worse price and which listener method to call.
 * Callers pick one of the two shared static instances and then call updateQuotes and
 * dispatchRawChange on it.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

@Deprecated
public abstract class LiffeBidAskWrapper {


    public static class LiffeBidWrapper extends LiffeBidAskWrapper {
        LiffeBidWrapper() {
            super("Bid");
        }

        @Override
        public void dispatchRawChange(
                    final RawBidAskChangeListeners listeners,
                    final Tradable tradable,
                    final BarakTimestamp timestamp,
                    final NativeQuote[] oldNQuotes,
                    final NativeQuote[] newNQuotes,
                    boolean tickerDriven,
                    final boolean implied) {
            listeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
        }

        @Override
        protected boolean isWorse(float price1, float price2) {
            // A lower bid is worse, so the bid list stays in descending price order.
            return price1 < price2;
        }
    }

    public static class LiffeAskWrapper extends LiffeBidAskWrapper {
        LiffeAskWrapper() {
            super("Ask");
        }

        @Override
        public void dispatchRawChange(
                final RawBidAskChangeListeners listeners,
                final Tradable tradable,
                final BarakTimestamp timestamp,
                final NativeQuote[] oldNQuotes,
                final NativeQuote[] newNQuotes,
                boolean tickerDriven,
                final boolean implied) {
            listeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
        }

        @Override
        protected boolean isWorse(float price1, float price2) {
            // A higher ask is worse, so the ask list stays in ascending price order.
            return price1 > price2;
        }
    }

    public final static LiffeBidAskWrapper askWrapper = new LiffeAskWrapper();

    public final static LiffeBidAskWrapper bidWrapper = new LiffeBidWrapper();

    private final String name;

    LiffeBidAskWrapper(final String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /**
     * Walks the list from its first node. An equal price updates that level, or removes it when
     * the amount is zero. Otherwise the new level goes before the first level that is worse than
     * price, or at the end if none is. For bids 101, 100, 99 and price 100.5 with amount 5: 101 is
     * not worse, 100 is, so the list becomes 101, 100.5, 100, 99. A zero amount for a price not in
     * the list changes nothing.
     */
    public void updateQuotes(final float price, final int amount, final CHeader<NativeQuote> quotes) {
        CNode<NativeQuote> currNode = quotes.next();

        // The header marks both the start and the end of the list, so reaching it again means
        // every level has been checked.
        while (currNode.isNotHeader()) {
            if (currNode.value.price == price) {
                // Lucky - update the quote amount, or delete the order
                if (amount == 0) {
                    currNode.remove();
                } else {
                    currNode.value.amount = amount;
                }
                // All done here
                return;
            }
            else if (isWorse(currNode.value.price,price) && 0 != amount) {
                // the current order is 'worse' than the price we want to update; create an order right before
                currNode.addBefore(new NativeQuote(amount, price));
                // All done here
                return;
            }
            currNode = currNode.next();
        }

        // 'price' is worse than all prices, add to end. But not if the amount is zero
        if (0 != amount) {
            quotes.addLast(new NativeQuote(amount, price));
        }
    }


    public abstract void dispatchRawChange(final RawBidAskChangeListeners listeners,
                                    final Tradable tradable,
                                    final BarakTimestamp timestamp,
                                    final NativeQuote[] oldNQuotes,
                                    final NativeQuote[] newNQuotes,
                                    boolean tickerDriven,
                                    final boolean implied);

    /**
     * Returns true when price1 ranks behind price2 on this side of the book; updateQuotes relies
     * on it to keep the list sorted.
     */
    protected abstract boolean isWorse(final float price1, final float price2);
}

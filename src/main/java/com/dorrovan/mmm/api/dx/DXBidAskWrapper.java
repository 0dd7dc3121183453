/*
 * Maintains one side of an order book as a linked list of NativeQuote nodes hung off a CHeader,
 * with the shared singletons bidWrapper and askWrapper letting callers run the same code against
 * either side. The bid list is kept in descending price order and the ask list in ascending order,
 * so the first node after the header is the best price as long as inserts go through
 * addOrUpdateQuote. Adding a quote inserts it or updates its level in place, then deletes the
 * opposite-side levels it crosses. Ticker assimilation shrinks or removes the matched level, and
 * dispatchRawChange routes a change to bidChanged or askChanged on the listeners.
 */
package com.dorrovan.mmm.api.dx;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

public abstract class DXBidAskWrapper {
    public static final DXBidAskWrapper bidWrapper = new DXBidWrapper();
    public static final DXBidAskWrapper askWrapper = new DXAskWrapper();

    private final String name;

    DXBidAskWrapper(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /**
     * add or update the nquote to quotes, and remove all top-bid (or top-ask)
     * nodes as they are now being crossed by the new quote.
     * IF any are crossed, and the quote has changed, this means the top
     * bid (or ask) was crossed, which is noted as the returned boolean.
     * @return true iff the top bid (or top ask) was crossed.
     */
    public abstract boolean addOrUpdateQuote(int amount, float price,
            CHeader<NativeQuote> quotes, CHeader<NativeQuote> oppositeQuotes);

    public abstract boolean assimilateTicker(
            final CHeader<NativeQuote> quotes, Ticker ticker);

    /**
     * Removes only the first node whose price matches by exact float equality; if no level
     * matches, the walk ends back at the header and the list is left unchanged.
     */
    public final void removeQuote(float price, final CHeader<NativeQuote> quotes) {
        CNode<NativeQuote> currNode = quotes.next();
        while (currNode.isNotHeader()) {
            if (price == currNode.value.price) {
                currNode.remove();
                return;
            }
            currNode = currNode.next();
        }
    }

    /**
     * Keeps levels 0 through levelIndex and drops every level after them. For example, levelIndex
     * 1 on four levels skips the first two and removes the third and fourth. A negative levelIndex
     * skips nothing, so the whole list is cleared.
     */
    public final void removeQuotesFrom(int levelIndex,
            final CHeader<NativeQuote> quotes) {
        CNode<NativeQuote> currNode = quotes.next();
        for (int i = 0; currNode.isNotHeader() && i <= levelIndex; i++) {
            currNode = currNode.next();
        }
        while (currNode.isNotHeader()) {
            currNode.remove();
            currNode = currNode.next();
        }
    }

    /**
     * Removes levels 0 through levelIndex inclusive, which is levelIndex + 1 nodes, or fewer if
     * the list is shorter. A negative levelIndex removes nothing.
     */
    public final void removeQuotesThrough(int levelIndex,
            final CHeader<NativeQuote> quotes) {
        CNode<NativeQuote> currNode = quotes.next();
        for (int i = 0; currNode.isNotHeader() && i <= levelIndex; i++) {
            currNode.remove();
            currNode = currNode.next();
        }
    }

    public abstract void dispatchRawChange(
            RawBidAskChangeListeners rawBidAskChangeListeners,
            Tradable tradable, BarakTimestamp timestamp,
            NativeQuote[] oldQuotes, NativeQuote[] newQuotes,
            boolean tickerDriven, boolean independantOption);

    public static class DXBidWrapper extends DXBidAskWrapper {
        DXBidWrapper() {
            super("Bid");
        }

        /**
         * The scan stops at the first bid priced at or below the new price, which keeps the
         * descending order. With bids 10, 9, 8: price 9 lands on the existing level, price 9.5 is
         * inserted before 9, and price 7 runs to the header and is added before it, at the tail.
         */
        @Override
        public boolean addOrUpdateQuote(int amount, float price,
                CHeader<NativeQuote> quotes, CHeader<NativeQuote> oppositeQuotes) {
            CNode<NativeQuote> marker;
            for (marker = quotes.next();
                    marker.isNotHeader() && price < marker.value.price;
                    marker = marker.next()) {
            }
            if (marker.isNotHeader() && marker.value.price == price) {
                // The amount is replaced, not added to the existing amount.
                marker.value.amount = amount; // keep node where it its
            } else {
                marker.addBefore(new NativeQuote(amount, price)); // make new one
            }

            // now remove is necessary also update the opposite side
            CNode<NativeQuote> oppositeTopNode = oppositeQuotes.next();
            // Crossing is judged from the opposite top before any removal: an ask priced at or
            // below the new bid. With asks 9.8 and 10.2 and a bid at 10, the loop removes 9.8,
            // stops at 10.2, and true is returned.
            boolean removedTopOppositeQuote = oppositeTopNode.isNotHeader() &&
                    oppositeTopNode.value.price <= price;
            for (CNode<NativeQuote> node = oppositeQuotes.next();
                node.isNotHeader() && node.value.price <= price;
                node = node.next()) {
                    node.remove();
            }

            return removedTopOppositeQuote;
        }

        /**
         * Looks for a level at exactly the ticker price. An equal amount removes the level, and a
         * larger level amount is reduced by the ticker amount; for example, 500 at 9 with a ticker
         * of 200 at 9 leaves 300. A ticker amount larger than the level, or no matching price,
         * leaves the list unchanged. The result is true in every case.
         */
        @Override
        public boolean assimilateTicker(final CHeader<NativeQuote> quotes,
                Ticker ticker) {
            // find appropriate spot in list
            // TODO code duplication - consolidate, or simplify the method
            final float tickerPrice = ticker.getPrice();
            CNode<NativeQuote> marker;
            for (marker = quotes.next();
                 marker.isNotHeader() && tickerPrice < marker.value.price;
                 marker = marker.next()) {
            }

            if (marker.isNotHeader()) {
                if (marker.value.price == tickerPrice) {
                    NativeQuote nQuote = marker.value;
                    int tickerAmount = ticker.getAmount();
                    if (nQuote.amount == tickerAmount) {
                        marker.remove();
                    } else if (nQuote.amount > tickerAmount) {
                        nQuote.amount -= tickerAmount;
                    }
                }
            }

            return true;
        }

        /**
         * The last flag is passed straight through as crossedQuotes; the abstract declaration
         * calls this parameter independantOption.
         */
        @Override
        public void dispatchRawChange(
                RawBidAskChangeListeners rawBidAskChangeListeners,
                Tradable tradable, BarakTimestamp timestamp,
                NativeQuote[] oldQuotes, NativeQuote[] newQuotes,
                boolean tickerDriven, boolean crossedQuotes) {
            rawBidAskChangeListeners.bidChanged(tradable, timestamp, oldQuotes, newQuotes, tickerDriven, crossedQuotes);
        }
    }

    /**
     * Mirror of the bid side, with the list ordered ascending so the lowest ask comes first.
     */
    public static class DXAskWrapper extends DXBidAskWrapper {
        DXAskWrapper() {
            super("Ask");
        }

        /**
         * The scan stops at the first ask priced at or above the new price. With asks 10, 11, 12,
         * price 10.5 is inserted before 11, and price 13 reaches the header and is added at the
         * tail.
         */
        @Override
        public boolean addOrUpdateQuote(int amount, float price,
                CHeader<NativeQuote> quotes, CHeader<NativeQuote> oppositeQuotes) {
            CNode<NativeQuote> marker;
            for (marker = quotes.next();
                    marker.isNotHeader() && price > marker.value.price;
                    marker = marker.next()) {
            }
            if (marker.isNotHeader() && marker.value.price == price) {
                marker.value.amount = amount; // keep node where it its
            } else {
                marker.addBefore(new NativeQuote(amount, price)); // make new one
            }

            // now remove is necessary also update the opposite side
            CNode<NativeQuote> oppositeTopNode = oppositeQuotes.next();
            // Here crossing means the top bid is priced at or above the new ask. With bids 10.1
            // and 9.9 and an ask at 10, only 10.1 is removed, and true is returned.
            boolean removedTopOppositeQuote = oppositeTopNode.isNotHeader() &&
                    oppositeTopNode.value.price >= price;
            for (CNode<NativeQuote> node = oppositeQuotes.next();
                node.isNotHeader() && node.value.price >= price;
                node = node.next()) {
                    node.remove();
            }

            return removedTopOppositeQuote;
        }

        /**
         * Same matching as the bid side, but the scan moves upward through ascending prices. Only
         * an exact price match can change the list, and true is always returned.
         */
        @Override
        public boolean assimilateTicker(final CHeader<NativeQuote> quotes,
                Ticker ticker) {
            // find appropriate spot in list
            // TODO code duplication - consolidate, or simplify the method
            final float tickerPrice = ticker.getPrice();
            CNode<NativeQuote> marker;
            for (marker = quotes.next();
                 marker.isNotHeader() && tickerPrice > marker.value.price;
                 marker = marker.next()) {
            }

            if (marker.isNotHeader()) {
                if (marker.value.price == tickerPrice) {
                    NativeQuote nQuote = marker.value;
                    int tickerAmount = ticker.getAmount();
                    if (nQuote.amount == tickerAmount) {
                        marker.remove();
                    } else if (nQuote.amount > tickerAmount) {
                        nQuote.amount -= tickerAmount;
                    }
                }
            }

            return true;
        }

        @Override
        public void dispatchRawChange(
                RawBidAskChangeListeners rawBidAskChangeListeners,
                Tradable tradable, BarakTimestamp timestamp,
                NativeQuote[] oldQuotes, NativeQuote[] newQuotes,
                boolean tickerDriven, boolean crossedQuotes) {
            rawBidAskChangeListeners.askChanged(tradable, timestamp, oldQuotes, newQuotes, tickerDriven, crossedQuotes);
        }
    }
}

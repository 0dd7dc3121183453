/*
 * Maintains one side of an order-based level 2 book that the caller holds as two structures: a
 * linked list of price levels, each grouping individual orders, and a map from order id to the
 * quote entry its level returned. The bid and ask subclasses differ only in list order, the
 * trimming sentinel and the listener callback they fire, while removal and clearing are shared.
 * The wrappers keep no book state of their own, so the two static instances can serve any book,
 * but every change must go through these methods to keep the list and map in step.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.orderbased;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.OrderBasedNativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Map;

public abstract class IDOrderBasedLevel2BidAskWrapper {

    /**
     * Shared stateless instances; the constructors are package-private, so these are the usual way
     * to get a side.
     */
    public static final IDOrderBasedLevel2BidWrapper bidWrapper = new IDOrderBasedLevel2BidWrapper();
    public static final IDOrderBasedLevel2AskWrapper askWrapper = new IDOrderBasedLevel2AskWrapper();

    private final String name;

    IDOrderBasedLevel2BidAskWrapper(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /**
     * A null amount or price keeps the existing order's value, and for an unknown id both must be
     * non-null or nothing is added. With topOfBook set, levels priced better than a newly added
     * order are dropped along with their orders.
     */
    public abstract void addOrUpdateQuote(
            long id,

            Integer amount,
            Float price,

            CHeader<OrderBasedNativeQuote<Long>> quotes, Map<Long, NativeQuote> allOrders,
            boolean topOfBook);

    /**
     * Returns false without touching the list when the id is unknown; otherwise the map entry is
     * removed first and its stored price is used to find the level.
     */
    public final boolean removeQuote(
            long id,

            CHeader<OrderBasedNativeQuote<Long>> quotes, Map<Long, NativeQuote> allOrders ) {

        if (allOrders.containsKey(id)) {
            NativeQuote quoteToRemove = allOrders.remove(id);
            return removeQuoteInner(id, quotes, quoteToRemove.price);
        }

        return false;
    }

    /**
     * Finds the level by exact float equality with the given price, so it must be the price the
     * order was filed under. Returns false when no level matches or the level reports the order
     * absent, and unlinks a level once its total amount reaches zero.
     */
    protected boolean removeQuoteInner(long orderId, CHeader<OrderBasedNativeQuote<Long>> quotes, float price) {
        for (CNode<OrderBasedNativeQuote<Long>> node = quotes.next(); node.isNotHeader(); node = node.next()) {
            if (price == node.value.price) {
                boolean orderDeleted = node.value.deleteOrder(orderId);
                if (node.value.amount == 0) {
                    node.remove();
                }
                return orderDeleted;
            }
        }
        return false;
    }

    /**
     * Both structures are emptied together so that no map entry is left pointing into a discarded
     * level.
     */
    public final void clearBook(
            CHeader<OrderBasedNativeQuote<Long>> quotes,
            Map<Long, NativeQuote> allOrders) {
        quotes.clear();
        allOrders.clear();
    }

    public abstract void dispatchRawChange(
            RawBidAskChangeListeners listeners,
            Tradable tradable,
            NativeQuote[] oldNQuotes,
            NativeQuote[] newNQuotes,
            boolean tickerDriven,
            boolean implied);

    public static class IDOrderBasedLevel2BidWrapper extends IDOrderBasedLevel2BidAskWrapper {

        IDOrderBasedLevel2BidWrapper() {
            super("Bid");
        }

        @Override
        public void addOrUpdateQuote(long id, Integer amount, Float price,
                CHeader<OrderBasedNativeQuote<Long>> quotes, Map<Long, NativeQuote> allOrders,
                boolean topOfBook) {

            // Trimming sentinel: it stays at 1E06F unless a new order is added, so only a newly
            // added order moves the cut point.
            float priceF = 1E06F;
            if (allOrders.containsKey(id)) {
                NativeQuote quote = allOrders.get(id);
                float newPrice = price != null ? price.floatValue() : quote.price;
                int newAmount = amount != null ? amount.intValue() : quote.amount;
                // On a price change the order is pulled out of its old level before being filed
                // under the new one; addOrUpdate then overwrites its map entry.
                if (newPrice != quote.price) {
                    removeQuoteInner(id, quotes, quote.price);
                }
                addOrUpdate(id, newAmount, newPrice, quotes, allOrders);
            }
            else if (amount != null && price != null) {
                priceF = price.floatValue();
                addOrUpdate(id, amount, price, quotes, allOrders);
            }

            if (topOfBook) {
                // Bids are kept highest first, so trimming walks from the head and drops each
                // level priced above priceF. Example: levels 101, 100, 99 and a new order at 100
                // with topOfBook remove the 101 level and its orders, stopping at 100.
                for (CNode<OrderBasedNativeQuote<Long>> marker = quotes.next(); marker.isNotHeader() && priceF < marker.value.price; marker = marker.next()) {
                    marker.remove();
                    // The orders of a dropped level are also removed from the map so that id
                    // lookups no longer find them.
                    for (Long orderIdToRemove : marker.value.layerOrders.keySet()) {
                        allOrders.remove(orderIdToRemove);
                    }
                }
            }
        }

        private void addOrUpdate(long id, Integer amount, Float price, CHeader<OrderBasedNativeQuote<Long>> quotes, Map<Long, NativeQuote> allOrders) {

            CNode<OrderBasedNativeQuote<Long>> marker = null;
            // Stops at the first level priced at or below the new price, which keeps the list in
            // descending order; with an empty list or a price below every level it stops at the
            // header, and the new level is placed before it.
            for (marker = quotes.next(); marker.isNotHeader() && price.floatValue() < marker.value.price; marker = marker.next());

            NativeQuote newNativeQuote;
            // Joins an existing level on an exact price match; otherwise a new level is created
            // and linked before the marker.
            if (marker.isNotHeader() &&
                    marker.value.price == price.floatValue()) {
                newNativeQuote = marker.value.addOrUpdateOrder(id, amount);
            }
            else {
                OrderBasedNativeQuote<Long> nativeQuote = new OrderBasedNativeQuote<Long>(price.floatValue());
                newNativeQuote = nativeQuote.addOrUpdateOrder(id, amount);
                marker.addBefore(nativeQuote);
            }

            allOrders.put(id, newNativeQuote);
        }

        @Override
        public void dispatchRawChange(RawBidAskChangeListeners listeners,
                Tradable tradable, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes,
                boolean tickerDriven, boolean implied) {
            listeners.bidChanged(tradable, BarakTimestamp.now(), oldNQuotes, newNQuotes, tickerDriven, implied);
        }
    }

    public static class IDOrderBasedLevel2AskWrapper extends IDOrderBasedLevel2BidAskWrapper {

        IDOrderBasedLevel2AskWrapper() {
            super("Ask");
        }

        @Override
        public void addOrUpdateQuote(long id, Integer amount, Float price,
                CHeader<OrderBasedNativeQuote<Long>> quotes, Map<Long, NativeQuote> allOrders,
                boolean topOfBook) {

            // Mirror of the bid side: the sentinel is -1E06F and the list is kept lowest first.
            float priceF = -1E06F;
            if (allOrders.containsKey(id)) {
                NativeQuote quote = allOrders.get(id);
                float newPrice = price != null ? price.floatValue() : quote.price;
                int newAmount = amount != null ? amount.intValue() : quote.amount;
                if (newPrice != quote.price) {
                    removeQuoteInner(id, quotes, quote.price);
                }
                addOrUpdate(id, newAmount, newPrice, quotes, allOrders);
            }
            else if (amount != null && price != null) {
                priceF = price.floatValue();
                addOrUpdate(id, amount, price, quotes, allOrders);
            }

            if (topOfBook) {
                // Drops leading levels priced below the new order's price; for example, asks at
                // 99, 100, 101 and a new order at 100 remove the 99 level.
                for (CNode<OrderBasedNativeQuote<Long>> marker = quotes.next(); marker.isNotHeader() && priceF > marker.value.price; marker = marker.next()) {
                    marker.remove();
                    for (Long orderIdToRemove : marker.value.layerOrders.keySet()) {
                        allOrders.remove(orderIdToRemove);
                    }
                }
            }
        }

        private void addOrUpdate(long id, int amount, float price, CHeader<OrderBasedNativeQuote<Long>> quotes, Map<Long, NativeQuote> allOrders) {

            CNode<OrderBasedNativeQuote<Long>> marker = null;
            // Stops at the first level priced at or above the new price, keeping the list in
            // ascending order.
            for (marker = quotes.next(); marker.isNotHeader() && price > marker.value.price; marker = marker.next());

            NativeQuote newNativeQuote;
            if (marker.isNotHeader() &&
                    marker.value.price == price) {
                newNativeQuote = marker.value.addOrUpdateOrder(id, amount);
            }
            else {
                OrderBasedNativeQuote<Long> nativeQuote = new OrderBasedNativeQuote<Long>(price);
                newNativeQuote = nativeQuote.addOrUpdateOrder(id, amount);
                marker.addBefore(nativeQuote);
            }

            allOrders.put(id, newNativeQuote);
        }

        @Override
        public void dispatchRawChange(RawBidAskChangeListeners listeners,
                Tradable tradable, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes,
                boolean tickerDriven, boolean implied) {
            listeners.askChanged(tradable, BarakTimestamp.now(), oldNQuotes, newNQuotes, tickerDriven, implied);
        }
    }

}

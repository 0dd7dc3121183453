/*
 * Keeps one price level of an order-by-order book. Alongside the inherited per-order amounts, it
 * keeps a side map holding each order's entry time and within-millisecond sequence.
 * addOrUpdateOrder and deleteOrder keep that side map in step with the inherited order map, so
 * both hold the same ids. getSameOrderId finds an order by its entry time and sequence, and
 * replaceOrderId moves it under a new id in this level, in the side map and in the shared
 * allOrders map of the Quotes. getFirstOrderInPriceLevelId sorts the side entries by time, then
 * sequence, to find the earliest order.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.packets;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.OrderBasedNativeQuote;
import com.dalrolio.capital.model.entity.Quotes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ICEOrderBasedNativeQuote extends OrderBasedNativeQuote<Long> {
    /**
     * Side data keyed by order id. An entry is added before the inherited order map is updated,
     * and removed only after the inherited delete reports success.
     */
    private final Map<Long, ICEOrderNativeQuoteData> layerOrdersData = new HashMap<>();

    // Constructors
    public ICEOrderBasedNativeQuote(float price) {
        super(price);
    }

    // Methods
    public NativeQuote addOrUpdateOrder(Long id, int amount, long orderEntryDateTime, int sequenceWithinMillis) {
        // Entry time and sequence are recorded only the first time an id is seen, so a later
        // update for the same id keeps its original time and its place in time priority.
        if (!layerOrdersData.containsKey(id))
            layerOrdersData.put(id, new ICEOrderNativeQuoteData(id, orderEntryDateTime, sequenceWithinMillis));

        return super.addOrUpdateOrder(id, amount);
    }

    @Override
    public boolean deleteOrder(Long id) {
        // Side data is dropped only when the inherited map actually held the id, so a failed
        // delete leaves both maps as they were.
        if (super.deleteOrder(id)) {
            layerOrdersData.remove(id);
            return true;
        } else
            return false;
    }

    public Long getSameOrderId(long orderEntryDateTime, int sequenceWithinMillis) {
        // Linear scan over every order in the level; returns the first whose entry time and
        // sequence both match, or null when none do.
        for (final ICEOrderNativeQuoteData nativeQuoteData : layerOrdersData.values())
            if (nativeQuoteData.orderEntryDateTime == orderEntryDateTime && nativeQuoteData.sequenceWithinMillis == sequenceWithinMillis)
                return nativeQuoteData.id;

        return null;
    }

    public boolean replaceOrderId(Long oldId, Long newId, int amount, Quotes quotes) {
        // oldId must be present in this level, since both the removed quote and the removed side
        // entry are dereferenced below; the same NativeQuote object is moved to the new key.
        final NativeQuote nativeQuote = layerOrders.remove(oldId);
        layerOrders.put(newId, nativeQuote);

        final ICEOrderNativeQuoteData quoteData = layerOrdersData.remove(oldId);
        layerOrdersData.put(newId, new ICEOrderNativeQuoteData(newId, quoteData.orderEntryDateTime, quoteData.sequenceWithinMillis));

        boolean amountChanged = nativeQuote.amount != amount;
        if (amountChanged) {
            // The level total moves by the difference; e.g. an order going from 30 to 50 in a
            // level totalling 100 gives a diff of 20 and a new total of 120.
            final int amountDiff = amount - nativeQuote.amount;

            nativeQuote.amount = amount;

            this.amount += amountDiff;
        }

        // allOrders must point to the same quote object under the new id, or later lookups by the
        // new id would miss it.
        quotes.allOrders.remove(oldId);
        quotes.allOrders.put(newId, nativeQuote);

        return amountChanged;
    }

    public long getFirstOrderInPriceLevelId() {
        final ArrayList<ICEOrderNativeQuoteData> sortedList = new ArrayList<>(layerOrdersData.values());
        // Sorting uses compareTo, earliest entry time first; an empty level makes get(0) throw
        // IndexOutOfBoundsException.
        Collections.sort(sortedList);

        return sortedList.get(0).id;
    }

    public static class ICEOrderNativeQuoteData implements Comparable<ICEOrderNativeQuoteData> {
        public final long id, orderEntryDateTime;
        public final int sequenceWithinMillis;

        public ICEOrderNativeQuoteData(long id, long orderEntryDateTime, int sequenceWithinMillis) {
            this.id = id;
            this.orderEntryDateTime = orderEntryDateTime;
            this.sequenceWithinMillis = sequenceWithinMillis;
        }

        @Override
        public int compareTo(ICEOrderNativeQuoteData o) {
            // Ties on entry time fall back to sequence; e.g. (1000, 2) sorts before (1000, 5),
            // which sorts before (1001, 0).
            int compare = Long.compare(orderEntryDateTime, o.orderEntryDateTime);
            if (compare == 0)
                compare = Long.compare(sequenceWithinMillis, o.sequenceWithinMillis);

            return compare;
        }
    }
}

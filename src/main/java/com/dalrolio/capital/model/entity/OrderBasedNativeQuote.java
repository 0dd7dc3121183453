package com.dalrolio.capital.model.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A price level that aggregates individual orders keyed by id; amount always equals the sum of the
 * orders held and orders their count.
 */
public class OrderBasedNativeQuote<T> extends NativeQuote {
    public final Map<T, NativeQuote> layerOrders = new HashMap<T, NativeQuote>();

    public OrderBasedNativeQuote(float price) {
        super(0, price);
    }

    /**
     * Replaces, not adds to, an existing order's amount, then shifts the level total by the
     * difference: 10 updated to 4 lowers the total by 6.
     */
    public NativeQuote addOrUpdateOrder(T id, int amount) {
        int prevAmount = 0;
        NativeQuote nativeQuote = layerOrders.get(id);
        if (nativeQuote == null) {
            nativeQuote = new NativeQuote(amount, price);
            layerOrders.put(id, nativeQuote);
            orders++;
        } else {
               prevAmount = nativeQuote.amount;
               nativeQuote.amount = amount;
        }
        this.amount+=-prevAmount+amount;
        return nativeQuote;
    }

    /**
     *
     * @param id - identifier of the order
     * @param removedQty - amount to be removed from order
     * @return true if order was fully removed or false if order still has qty
     */
    public boolean reduceSize(T id, int removedQty) {
        NativeQuote nativeQuote = layerOrders.get(id);
        if (nativeQuote != null) {
            int originalAm = nativeQuote.amount;
            nativeQuote.amount -= removedQty;
            // An order reduced to zero or below is dropped, and only its original amount comes off
            // the total, so over-removal cannot drive the level negative.
            if (nativeQuote.amount <= 0) {
                layerOrders.remove(id);
                orders--;
                amount -= originalAm;
            } else {
                amount -= removedQty;
            }
            return nativeQuote.amount <= 0;
        }
        // An unknown id leaves the level unchanged.
        return false;
    }
     /**
      * @param id - identifier of the order
      * @return true if order was fully removed or false if order not exist
      */
    public boolean deleteOrder(T id) {
        NativeQuote nativeQuote = layerOrders.remove(id);
        if (nativeQuote != null) {
            amount -= nativeQuote.amount;
            orders--;
            return true;
        }
        return false;
    }
    public NativeQuote getOrder(T id) {
        return layerOrders.get(id);
    }
}

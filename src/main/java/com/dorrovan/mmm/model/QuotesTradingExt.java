/*
 * Tracks, for one side of a quoted price, the best price among this trader's own active orders and
 * how much of the quoted amount is already used, so callers can check whether quoting or hunting
 * at a price would meet their own orders. setParent must run first: it fixes the side and seeds
 * both best prices with the far-end sentinel. Adding, removing or clearing orders rescans the map
 * into bestExistingSelfQuote. updateBestSelfQuote only moves bestSelfQuote toward the better side
 * until resetTCState copies the existing value back and zeroes the used amount.
 */
package com.dorrovan.mmm.model;

import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.QuotesExt;
import com.dorrovan.mmm.orders.Order;

import java.util.Map;

import javolution.util.FastMap;

public class QuotesTradingExt implements QuotesExt {

    /**
     * With no orders, a sell side keeps 1e9 and a buy side keeps -1e9 as its best own price, so
     * any price strictly inside that range passes isSafeToQuote.
     */
    private static final float MAX_PRICE = 1000000000F;
    private static final float MIN_PRICE = -1000000000F;

    private Quotes parent;

    private boolean sellQuotes;

    /**
     * An order with a null user reference is never stored, and a second order with the same
     * reference replaces the first.
     */
    private final Map<String, Order> orders = new FastMap<>(8);   // active orders by user reference

    private volatile float bestExistingSelfQuote;
    private volatile float bestSelfQuote;

    private volatile int usedAmount = 0;

    @Override
    public void setParent(Quotes parent) {
        this.parent = parent;
        this.sellQuotes = parent.action.isSell();
        this.bestExistingSelfQuote = sellQuotes ? MAX_PRICE : MIN_PRICE;
        this.bestSelfQuote = bestExistingSelfQuote;
    }

    public void addOrder(Order order) {
        String uRef = order.getUserReference();
        if (uRef != null) {
            orders.put(uRef, order);
            updateBestExistingSelfQuote();
        }
    }

    public void removeOrder(String uRef) {
        if (uRef != null && ((orders.remove(uRef)) != null)) {
            updateBestExistingSelfQuote();
        }
    }

    public void clearOrders() {
        orders.clear();
        updateBestExistingSelfQuote();
    }

    private void updateBestExistingSelfQuote() {
        float bestQuote = sellQuotes ? MAX_PRICE : MIN_PRICE;
        for (Order order : orders.values()) {
            final float orderPrice = order.getPrice();
            // Sell side keeps the lowest price and buy side the highest: sells at 10.5 and 10.2
            // leave 10.2.
            if (sellQuotes ? orderPrice < bestQuote : orderPrice > bestQuote) {
                bestQuote = orderPrice;
            }
        }
        bestExistingSelfQuote = bestQuote;
        updateBestSelfQuote(bestQuote);
    }

    @Override
    public void updateBestSelfQuote(float comparePrice) {
        // A worse comparePrice is ignored, so only resetBestSelfQuote can move the value back.
        bestSelfQuote = sellQuotes ? Math.min(bestSelfQuote, comparePrice) : Math.max(bestSelfQuote, comparePrice);
    }

    public void resetTCState() {
        resetBestSelfQuote();
        usedAmount = 0;
    }

    @Override
    public void addUsedAmount(int amount) {
        usedAmount += amount;
    }

    @Override
    public int getNetAmount() {
        return parent.getAmount() - usedAmount;
    }

    private void resetBestSelfQuote() {
        bestSelfQuote = bestExistingSelfQuote;
    }

    public boolean isSelfQuoteFirstLayer() {
        return sellQuotes ? (bestSelfQuote <= parent.getPrice()) : (bestSelfQuote >= parent.getPrice());
    }

    @Override
    public boolean isSafeToQuote(float price) {
        return sellQuotes ? (price < bestSelfQuote) : (price > bestSelfQuote);
    }

    @Override
    public boolean isSafeToHunt() {
        return isSafeToQuote(parent.getPrice());
    }
}

/*
 * Holds one deal's tradable, side, amount and price, given directly or copied from a Deal. The
 * order id, tradable id and deal time are public fields that neither constructor sets, so they
 * stay null or 0 until a caller assigns them.
 */
package com.dorrovan.mmm.model;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.google.inject.internal.Nullable;
import com.dorrovan.mmm.orders.Deal;

public class SimpleDeal {

    public final Tradable tradable;
    public final BuySell action;
    public final int amount;
    public final float price;

    @Nullable
    public String orderId;

    @Nullable
    public String tradableId;

    @Nullable
    public long dealTimeInMillis;

    public SimpleDeal(Tradable tradable, BuySell action, int amount, float price) {
        this.tradable = tradable;
        this.action = action;
        this.amount = amount;
        this.price = price;
    }

    public SimpleDeal(Deal deal) {
        this.tradable = deal.getTradable();
        this.action = deal.getBuySell();
        this.amount = deal.getAmount();
        this.price = deal.getPrice();
    }
}

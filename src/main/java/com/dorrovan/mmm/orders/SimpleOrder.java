/*
 * Plain immutable holder for a single order's tradable, buy or sell side, price and amount; it
 * does no checking, so null or negative values pass through unchanged.
 */
package com.dorrovan.mmm.orders;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;

public class SimpleOrder {

    public final Tradable tradable;
    public final BuySell action;
    public final float price;
    public final int amount;

    public SimpleOrder( Tradable tradable, BuySell action, float price, int amount )
    {
        this.tradable = tradable;
        this.action = action;
        this.price = price;
        this.amount = amount;
    }
}

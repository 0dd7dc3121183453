/*
 * Immutable holder of a tradable and its id, a price, a volume, a TenderPriceType and a time in
 * milliseconds, all set once by the constructor. The id and the Tradable are stored as given, and
 * nothing checks that they agree.
 */
package com.dorrovan.mmm.model;

import com.dalrolio.capital.model.entity.Tradable;

public class TenderTicker   {
    public final String tradableId;
    public final Tradable tradable;
    public final float price;
    public final int volume;
    public final TenderPriceType priceType;
    public final long timeInMillis;

    public TenderTicker(String tradableId, Tradable tradable, float price,
        int volume, TenderPriceType priceType, long timeInMillis) {
        this.tradableId = tradableId;
        this.tradable = tradable;
        this.price = price;
        this.volume = volume;
        this.priceType = priceType;
        this.timeInMillis = timeInMillis;
    }
}

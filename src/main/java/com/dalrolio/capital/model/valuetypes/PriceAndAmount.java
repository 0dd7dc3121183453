/*
 * Immutable holder that pairs an average price and a last price, both floats, with an integer
 * amount; all three are fixed when constructed and can only be read afterwards.
 */
package com.dalrolio.capital.model.valuetypes;

public class PriceAndAmount
{
    private final float averagePrice;
    private final float lastPrice;
    private final int amount;

    public PriceAndAmount(float averagePrice, float lastPrice, int amount)
    {
        this.averagePrice = averagePrice;
        this.lastPrice = lastPrice;
        this.amount = amount;
    }

    public float getAveragePrice()
    {
        return averagePrice;
    }

    public int getAmount()
    {
        return amount;
    }

    public float getLastPrice()
    {
        return lastPrice;
    }
}

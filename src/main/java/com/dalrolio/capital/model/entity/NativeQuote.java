/*
 * A mutable, serializable price level: an amount at a price, with an order count, a mark and
 * optional per-source external amounts. Equality and hashing use only amount and price, so quotes
 * that differ only in orders, mark or external data are equal. A quote with amount 0 or below is
 * void, and orders of -1 marks a dummy level.
 */
package com.dalrolio.capital.model.entity;

import java.io.Serializable;

public class NativeQuote implements Serializable
{
    public int amount;
    public float price;
    public int orders;
    public float mark = 0;
    public ExternalQuotesData externalQuotesData = null;

    public NativeQuote()
    {
    }

    public NativeQuote(NativeQuote other)
    {
        // Copies only amount, price and orders; mark goes back to 0 and external data to null.
        this(other.amount, other.price, other.orders);
    }

    public NativeQuote(int amount, float price)
    {
        this.amount = amount;
        this.price = price;
    }

    public NativeQuote(int amount, float price, int orders)
    {
        this(amount, price);
        this.orders = orders;
    }

    @Override
    public String toString()
    {
        return amount + " @ " + price + " # " + orders;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NativeQuote that = (NativeQuote) o;

        if (amount != that.amount) return false;
        return Float.compare(that.price, price) == 0;

    }

    @Override
    public int hashCode()
    {
        int result = amount;
        // Both zeros are == +0.0f here and hash as 0, while equals uses Float.compare, which tells
        // them apart.
        result = 31 * result + (price != +0.0f ? Float.floatToIntBits(price) : 0);
        return result;
    }

    public void reset()
    {
        // Puts every field back to its default so the instance can be reused in place.
        price = 0.0f;
        amount = 0;
        orders = 0;
        mark = 0;
        externalQuotesData = null;
    }

    public static class ExternalQuotesData implements Serializable
    {
        public int additionalAmount = 0;
        public int additionalAmountSourcesCount = 0;
        /**
         * Fixed at three slots regardless of how many sources are counted.
         */
        public int[] amountPerExternalSource = new int[3];
    }

    public boolean isDummy()
    {
        return (orders == -1);
    }

    public boolean isValid()
    {
        return (amount > 0);
    }

    public boolean isVoid()
    {
        return !isValid();
    }
}

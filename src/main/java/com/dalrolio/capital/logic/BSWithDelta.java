package com.dalrolio.capital.logic;

/**
 * Option price (times 100) and delta, as returned by BlackScholes.blackScholesWithDelta.
 */
public class BSWithDelta
{
    /**
     * Final fields, so an instance never changes after it is built.
     */
    public final float price;
    public final float delta;

    public BSWithDelta(float price, float delta)
    {
        this.price = price;
        this.delta = delta;
    }
}

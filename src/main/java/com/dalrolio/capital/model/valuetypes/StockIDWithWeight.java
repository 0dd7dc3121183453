/*
 * Pairs a stock identifier string with a float weight; both are set in the constructor and read
 * through two getters.
 */
package com.dalrolio.capital.model.valuetypes;

public class StockIDWithWeight
{
    private String stockID;
    private float weight;

    public StockIDWithWeight(String stockID, float weight)
    {
        this.stockID = stockID;
        this.weight = weight;
    }

    public String getStockID()
    {
        return stockID;
    }

    public float getWeight()
    {
        return weight;
    }
}

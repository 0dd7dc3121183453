/*
 * Order side shared by trades, orders and quotes, with name parsing and two boolean checks.
 */
package com.dorrovan.mmm.api.ukraine.model;

public enum UAOrderDirectionsInfo
{
    Buy,                                                        // [Покупка]
    Sell;                                                       // [Продажа]


    public static UAOrderDirectionsInfo parse(String str)
    {
        // Throws for null and for any text other than Buy or Sell.
        return valueOf(str);
    }


    public boolean isBuy()
    {
        return this == Buy;
    }


    public boolean isSell()
    {
        return this == Sell;
    }
};

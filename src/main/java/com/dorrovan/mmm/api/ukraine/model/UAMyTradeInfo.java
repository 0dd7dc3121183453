/*
 * Builds an immutable record of one of the user's trades from a string-keyed field map. The
 * constructor reads every field once, so the values can't change afterwards, and toString prints
 * them all.
 */
package com.dorrovan.mmm.api.ukraine.model;

import java.util.Map;

public class UAMyTradeInfo
{
    public final int amount;                                    // [Кількість усього]
    public final String date;                                   // [Дата результатої угоди]
    public final String id;                                     // [Ідентифікатор угоди]
    public final String instrumentId;                           // [Ідентифікатор финансового інструменту]
    public final UAOrderDirectionsInfo orderDirection;             // [Напрямок ]
    public final String orderId;                                // [Ідентифікатор ордеру]
    public final String portfolioName;                          // [Ідентифікатор портфелю]
    public final float price;                                   // [Вартість одного пакету]
    public final String time;                                   // [Час результатої угоди]
    public final float volume;                                  // [Об'єм угоди]



    /**
     * Float.parseFloat throws NullPointerException for a missing key and NumberFormatException for
     * bad text. So the map must carry tradeAmount, tradeVlume and tradePrice, spelled exactly as
     * written here.
     */
    public UAMyTradeInfo(Map<String, String> fields)
    {
        // The amount arrives as a decimal string and is rounded to the nearest int: "2.5" gives 3
        // and "2.4" gives 2.
        this.amount = Math.round(Float.parseFloat(fields.get("tradeAmount")));
        this.volume = Float.parseFloat(fields.get("tradeVlume"));
        this.price = Float.parseFloat(fields.get("tradePrice"));
        // Date and time stay raw strings, and become null when their key is missing.
        this.date = fields.get("date");
        this.time = fields.get("tradeTime");

        this.portfolioName = fields.get("portfolioName");
        this.orderId = fields.get("orderId");
        // The direction text must be exactly Buy or Sell; anything else, null included, throws
        // from valueOf.
        this.orderDirection = UAOrderDirectionsInfo.parse(fields.get("orderDirectionInfo"));
        this.instrumentId = fields.get("instrumentId");
        this.id = fields.get("tradeId");
    }



    @Override
    public String toString()
    {
        return "UAMyTradeInfo{" +
                "amount=" + amount +
                ", date='" + date + '\'' +
                ", id='" + id + '\'' +
                ", instrumentId='" + instrumentId + '\'' +
                ", orderDirection=" + orderDirection +
                ", orderId='" + orderId + '\'' +
                ", portfolioName='" + portfolioName + '\'' +
                ", price=" + price +
                ", time='" + time + '\'' +
                ", volume=" + volume +
                '}';
    }
}

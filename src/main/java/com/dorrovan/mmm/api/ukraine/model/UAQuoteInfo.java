package com.dorrovan.mmm.api.ukraine.model;

import java.util.Map;

public class UAQuoteInfo implements Comparable<UAQuoteInfo>
{
    public int amount;                                                  // [Объем в заявках данной цены] [quoteAmount -  QuotesFields]
    public UAOrderDirectionsInfo quoteOrderDirectionsInfo;                 // [Флаг] [QuoteOrderDirectionsInfo - QuotesFields]
    public UAQuoteState quoteState;                                        // [QuoteState  -  QuotesFields]
    public float price;                                                 // [Цена котировки] QuotePrice  -  QuotesFields
    public boolean isMy;                                                // [Примитивный признак. Необходим для определения цветовка.] [quoteIsMay -QuotesFields]



    /**
     * The direction is read from "quoteDescription" here, and quoteState is left null.
     */
    public static UAQuoteInfo parseFromMarketDepth(Map<String, String> fields)
    {
        UAQuoteInfo quote = new UAQuoteInfo();
        quote.quoteOrderDirectionsInfo = UAOrderDirectionsInfo.parse(fields.get("quoteDescription"));
        quote.amount = Integer.parseInt(fields.get("quoteAmount"));
        quote.price = Float.parseFloat(fields.get("quotePrice"));
        // The key is read as spelled, "quoteIsMay"; missing text gives false.
        quote.isMy = Boolean.parseBoolean(fields.get("quoteIsMay"));
        return quote;
    }



    /**
     * In this form "quoteDescription" holds the state and "orderDirection" holds the direction.
     */
    public static UAQuoteInfo parseFromQuoteChanged(Map<String, String> fields)
    {
        UAQuoteInfo quote = new UAQuoteInfo();
        quote.price = Float.parseFloat(fields.get("quotePrice"));
        quote.amount = Integer.parseInt(fields.get("quoteAmount"));
        // A state outside New, Updated or Deleted throws.
        quote.quoteState = UAQuoteState.valueOf(fields.get("quoteDescription"));
        quote.quoteOrderDirectionsInfo = UAOrderDirectionsInfo.parse(fields.get("orderDirection"));
        return quote;
    }



    /**
     * Throws NullPointerException if the direction was never set.
     */
    public boolean isBuy()
    {
        return quoteOrderDirectionsInfo.isBuy();
    }



    public boolean isSell()
    {
        return quoteOrderDirectionsInfo.isSell();
    }



    /**
     * This order sorts all Buy quotes after all Sell quotes. Buys run from high to low price and
     * sells from low to high, so prices 10 and 12 sort as 12, 10 for buys.
     */
    @Override
    public int compareTo(UAQuoteInfo anotherUAQuoteInfo)
    {
        //descending (from high to low) for Buy quotes
        if(anotherUAQuoteInfo.isBuy() && this.isBuy())
            return Float.compare(anotherUAQuoteInfo.price, this.price);

        //ascending (from low to high) for Sell quotes
        if(anotherUAQuoteInfo.quoteOrderDirectionsInfo.isSell() && this.quoteOrderDirectionsInfo.isSell())
            return Float.compare(this.price, anotherUAQuoteInfo.price);

        //Buy is greater than Sell
        if(this.isBuy())
            return 1;

        //Buy is greater than Sell
        return -1;
    }
}

/*
 * Adds an error text to the order record for rejected orders. The base constructor parses all the
 * shared fields before error is read.
 */
package com.dorrovan.mmm.api.ukraine.model;

import java.util.Map;

public class UAOrderFailInfo extends UAOrderInfo
{
    public String error;



    public UAOrderFailInfo(Map<String, String> fields)
    {
        // The base constructor skips deal-price parsing for this subclass, so dealPrice stays 0.
        super(fields);

        this.error = fields.get("error");
    }



    @Override
    public String toString()
    {
        // Prints the base fields without isCancelled and then appends error unquoted. The prefix
        // text is the same as the base class's.
        return "UAOrderInfo{" +
                "balance=" + balance +
                ", clientRef='" + clientRef + '\'' +
                ", date='" + date + '\'' +
                ", orderDirection=" + orderDirection +
                ", dsPortfolioName='" + dsPortfolioName + '\'' +
                ", executionCondition='" + executionCondition + '\'' +
                ", instrumentId='" + instrumentId + '\'' +
                ", latency=" + latency +
                ", orderId='" + orderId + '\'' +
                ", price=" + price +
                ", state=" + state +
                ", time='" + time + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", type=" + type +
                ", volume=" + volume +
                ", dealPrice=" + dealPrice +
                ", error=" + error +
                '}';
    }
}

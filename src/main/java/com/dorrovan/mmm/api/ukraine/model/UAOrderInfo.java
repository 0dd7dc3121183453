/*
 * Parses one order's state from a string-keyed field map into mutable public fields. Numbers go
 * through the Integer and Float parsers, and enums through their own parse methods. All of these
 * throw on missing or malformed values and abort construction. The deal price is the exception: it
 * is parsed leniently, and a failure is only logged. UAOrderFailInfo reuses this constructor, and
 * an instanceof check lets it skip the deal price.
 */
package com.dorrovan.mmm.api.ukraine.model;

import java.util.Map;

import org.apache.log4j.Logger;

public class UAOrderInfo
{
    /**
     * One static log4j logger shared by all instances; in this code it only reports deal-price
     * parse failures.
     */
    private static final Logger log = Logger.getLogger(UAOrderInfo.class);

    public int balance;                                     // [Остаток]
    public String clientRef;                                        // [Ссылка класта]
    public String date;                                             // [Дата ордера]
    public UAOrderDirectionsInfo orderDirection;                       // [Напрвление ]
    public String dsPortfolioName;                                  // [Наименование портфеля]
    public String executionCondition;                               // [Условие исполнения]
    public String instrumentId;                                     // [Уникальный код  инструмента]
    public double latency;                                        // [Задержка] //TODO - see when can be set
    public String orderId;                                          // [Код заявки]
    public float price;                                           // [Цена]
    public UAOrderStateInfo state;                                     // [Состояние ордера]
    public String time;                                             // [Время ордера]
    public String transactionId;                                    // [Идентификатор цепочки действий по инструменту]
    public UAOrderTypeInfo type;                                       // [Тип ордера]
    public float volume;                                          // [Объем]
    /**
     * Stays 0 when the deal price is missing or unparsable, and for UAOrderFailInfo.
     */
    public float dealPrice;
    public boolean isCancelled;



    public UAOrderInfo(Map<String, String> fields)
    {
        // The balance must be an integer string: "5" parses, but "5.0" or a missing key throws
        // NumberFormatException.
        this.balance = Integer.parseInt(fields.get("balance"));
        this.volume = Float.parseFloat(fields.get("orderVolume"));
        this.price = Float.parseFloat(fields.get("orderPrice"));
        this.clientRef = fields.get("clientRef");
        this.date = fields.get("date");
        // The order time comes from the timeStamp key.
        this.time = fields.get("timeStamp");

        this.dsPortfolioName = fields.get("portfolioName");
        this.orderId = fields.get("orderId");
        // State, direction and type match by exact constant name; an unknown or missing value
        // throws and no object is built.
        this.state = UAOrderStateInfo.parse(fields.get("state"));
        this.orderDirection = UAOrderDirectionsInfo.parse(fields.get("orderDirectionInfo"));
        this.instrumentId = fields.get("instrumentId");
        this.transactionId = fields.get("transactionId");
        this.executionCondition = fields.get("executionCondition");
        this.type = UAOrderTypeInfo.parse(fields.get("orderType"));
        // Boolean.parseBoolean returns false for a missing key and for any text other than true,
        // in any letter case.
        this.isCancelled = Boolean.parseBoolean(fields.get("isCancelled"));

        // failed orders carry no deal price
        if(!(this instanceof UAOrderFailInfo))
        {
            // The key here is all lowercase: dealprice.
            String dealPriceStr = fields.get("dealprice");
            // The catch lets an order without a usable deal price still be built. It also catches
            // the NullPointerException that Float.parseFloat throws for a missing key.
            try
            {
                this.dealPrice = Float.parseFloat(dealPriceStr);
            }
            catch(Exception ex)
            {
                log.error("Could not parse deal price: " + dealPriceStr + ", orderId = " + this.orderId);
            }
        }
    }



    @Override
    public String toString()
    {
        // Lists every field including isCancelled, which the UAOrderFailInfo override leaves out.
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
                ", isCancelled=" + isCancelled +
                '}';
    }
}

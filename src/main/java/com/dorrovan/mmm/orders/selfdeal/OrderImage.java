/*
 * Serializable snapshot of one order's fields, which CircularTransaction stores in the shared
 * schema and other applications read back. The constructor copies values taken from an Order. Its
 * ordering puts the best price first within a one-side list, which the crossing check depends on.
 */
package com.dorrovan.mmm.orders.selfdeal;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;

import java.io.Serializable;

public class OrderImage implements Comparable<OrderImage>, Serializable {

    /**
     * Fixed so that lists serialized by one running application deserialize in another; changing
     * it makes lists written with the old value fail to read.
     */
    private static final long serialVersionUID = 5984562876624849932L;

    private int amount;
    private float price;

    private ExecutionType executionType;
    private String orderId;
    /**
     * Not set by the constructor, so it is null unless setInstrumentId is called, and toString
     * prints it either way.
     */
    private String instrumentId;

    private OrderStatus orderStatus;
    private OrderType orderType;

    private String accountNumber;

    private String tradableId;
    private String userReference;
    private BuySell buySell;

    public OrderImage(String accountNumber, String tradableId, String userReference, String orderId, int amount,
                      float price, ExecutionType executionType, OrderStatus orderStatus,
                      OrderType orderType, BuySell buySell) {
        this.accountNumber = accountNumber;
        this.tradableId = tradableId;
        this.userReference = userReference;
        this.orderId = orderId;
        this.amount = amount;
        this.price = price;
        this.executionType = executionType;
        this.orderStatus = orderStatus;
        this.orderType = orderType;
        this.buySell = buySell;
    }

    public int getAmount() {
        return amount;
    }

    public float getPrice() {
        return price;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getInstrumentId() {
        return instrumentId;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setInstrumentId(String instrumentId) {
        this.instrumentId = instrumentId;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public ExecutionType getExecutionType() {
        return executionType;
    }

    public void setExecutionType(ExecutionType executionType) {
        this.executionType = executionType;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getTradableId() {
        return tradableId;
    }

    public void setTradableId(String tradableId) {
        this.tradableId = tradableId;
    }

    public String getUserReference() {
        return userReference;
    }

    public void setUserReference(String userReference) {
        this.userReference = userReference;
    }

    public BuySell getBuySell() {
        return buySell;
    }

    public void setBuySell(BuySell buySell) {
        this.buySell = buySell;
    }


    /**
     * Orders by price, ascending when this image is a sell and descending when it is a buy, so a
     * sorted list starts with the lowest ask or the highest bid. Only this image's side is
     * consulted, so a list mixing sides has no consistent order. For example, sells at 10.3 and
     * 10.1 sort to 10.1, 10.3; buys at 10.1 and 10.3 sort to 10.3, 10.1. Equal prices compare as
     * 0.
     */
    @Override
    public int compareTo(OrderImage order) {
        int compare = Float.compare(price, order.price);
        return getBuySell().isSell() ? compare : compare * -1;
    }

    @Override
    public String toString() {
        return "OrderImage{" +
                "amount=" + amount +
                ", price=" + price +
                ", executionType=" + executionType +
                ", orderId='" + orderId + '\'' +
                ", instrumentId='" + instrumentId + '\'' +
                ", orderStatus=" + orderStatus +
                ", orderType=" + orderType +
                ", accountNumber='" + accountNumber + '\'' +
                ", tradableId='" + tradableId + '\'' +
                ", userReference='" + userReference + '\'' +
                ", buySell=" + buySell +
                '}';
    }
}

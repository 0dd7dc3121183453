/*
 * Captures an order's key fields into final fields when constructed, so later changes to the order
 * do not alter the snapshot. GTCOrdersHelper stores these snapshots and compares them with the
 * live registry after a reload.
 */
package com.dorrovan.mmm.orders.util;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.orders.Order;

public class SimpleOrder {
    public final String tradableId;
    public final String tradableName;
    public final float price;
    /**
     * Held as float; the helper compares it to the registry amount with a plain inequality.
     */
    public final float amount;
    public final BuySell buySell;
    public final String orderId;
    public final String userRef;
    public final String portfolio;
    public final int myPositionOnBook;
    public final long sendingTime;

    /**
     * Calls getTradable twice, so an order with a null tradable throws NullPointerException here.
     */
    public SimpleOrder(Order order) {
        this.tradableId = order.getTradable().getStringID();
        this.tradableName = order.getTradable().getNameForDisplay();
        this.price = order.getPrice();
        this.amount = order.getAmount();
        this.buySell = order.getBuySell();
        this.orderId = order.getId();
        this.userRef = order.getUserReference();
        this.portfolio = order.getPortfolio();
        this.myPositionOnBook = order.myPositionOnBook;
        this.sendingTime = order.getSendTimeInMillis();
    }


    /**
     * Prints every captured field, and the helper embeds this text in its error and fatal
     * messages.
     */
    @Override
    public String toString() {
        return "Order{" +
                "tradableId='" + tradableId + '\'' +
                "tradableName='" + tradableName + '\'' +
                ", price=" + price +
                ", amount=" + amount +
                ", buySell=" + buySell +
                ", orderId='" + orderId + '\'' +
                ", userRef='" + userRef + '\'' +
                ", portfolio='" + portfolio + '\'' +
                ", positionOnBook='" + myPositionOnBook + '\'' +
                ", sendingTime='" + sendingTime + '\'' +
                '}';
    }
}

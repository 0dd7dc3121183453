/*
 * Immutable holder of the new price, amount and user reference passed to FixProtocol.replace; all
 * three are set once in the constructor.
 */
package com.dorrovan.mmm.api.fix;

public class OrderUpdateDetails {
    private final float price;
    private final int amount;
    private final String userRef;

    public OrderUpdateDetails(float price, int amount, String userRef) {
        this.price = price;
        this.amount = amount;
        this.userRef = userRef;
    }

    public float getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }

    public String getUserRef() {
        return userRef;
    }
}

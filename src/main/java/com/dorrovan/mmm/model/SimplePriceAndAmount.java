/*
 * Mutable amount and price pair; amount 5 at price 10.5 prints as "am=5, pr=10.5".
 */
package com.dorrovan.mmm.model;

public class SimplePriceAndAmount {
    public int amount;
    public float price;

    public SimplePriceAndAmount(int amount, float price) {
        this.amount = amount;
        this.price = price;
    }

    @Override
    public String toString() {
        return "am=" + amount + ", pr=" + price;
    }

}

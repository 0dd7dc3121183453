/*
 * Measures an order as amount times price over 100; 300 at a price of 2 gives 6.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old.extractors;

import com.dorrovan.mmm.orders.Order;

public class OrderSumExtractor implements OrderDataExtractor {
    @Override
    public float extractAmount(Order order) {
        return order.getAmount()*order.getPrice()/100.0F;
    }
}

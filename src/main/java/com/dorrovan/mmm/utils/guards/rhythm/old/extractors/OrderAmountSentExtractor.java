/*
 * Measures an order by its raw amount, with no scaling.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old.extractors;

import com.dorrovan.mmm.orders.Order;

public class OrderAmountSentExtractor implements OrderDataExtractor {
    @Override
    public float extractAmount(Order order) {
        return order.getAmount();
    }
}

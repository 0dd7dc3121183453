/*
 * Turns an order into one float measure, in the same way the deal extractor interface does.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old.extractors;

import com.dorrovan.mmm.orders.Order;

public interface OrderDataExtractor {
    float extractAmount(Order order);
}

/*
 * Measures an option order as the absolute value of delta times amount, so delta -0.4 with amount
 * 50 gives 20; a tradable that is not a StockOption fails the cast.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old.extractors;

import com.dalrolio.capital.model.entity.StockOption;
import com.dorrovan.mmm.orders.Order;

public class OrderDeltaExtractor implements OrderDataExtractor {
    @Override
    public float extractAmount(Order order) {
        StockOption option = (StockOption)order.getTradable();
        return Math.abs(option.getDelta() * order.getAmount());
    }
}

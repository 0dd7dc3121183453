/*
 * Measures an option deal as the absolute value of delta times amount, so delta -0.4 with amount
 * 50 gives 20; a tradable that is not a StockOption fails the cast.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old.extractors;

import com.dalrolio.capital.model.entity.StockOption;
import com.dorrovan.mmm.orders.Deal;

public class DealDeltaExtractor implements DealDataExtractor {
    @Override
    public float extractAmount(Deal deal) {
        StockOption option = (StockOption)deal.getTradable();
        return Math.abs(option.getDelta() * deal.getAmount()); // get posetive only
    }
}

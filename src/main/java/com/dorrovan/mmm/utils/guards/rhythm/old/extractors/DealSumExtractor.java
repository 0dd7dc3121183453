/*
 * Measures a deal as amount times price over 100; 200 at a price of 15.5 gives 31.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old.extractors;

import com.dorrovan.mmm.orders.Deal;

public class DealSumExtractor implements DealDataExtractor {
    @Override
    public float extractAmount(Deal deal) {
        return deal.getAmount()*deal.getPrice()/100.0F;
    }
}

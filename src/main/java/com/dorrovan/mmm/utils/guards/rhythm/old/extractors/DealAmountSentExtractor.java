/*
 * Measures a deal by its raw amount, with no scaling.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old.extractors;

import com.dorrovan.mmm.orders.Deal;

public class DealAmountSentExtractor implements DealDataExtractor {
    @Override
    public float extractAmount(Deal deal) {
        return deal.getAmount();
    }
}

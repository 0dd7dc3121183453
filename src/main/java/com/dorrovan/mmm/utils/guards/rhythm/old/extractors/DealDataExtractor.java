/*
 * Turns a deal into the single number that rhythm counters sum.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old.extractors;

import com.dorrovan.mmm.orders.Deal;

public interface DealDataExtractor {
    float extractAmount(Deal deal);
}

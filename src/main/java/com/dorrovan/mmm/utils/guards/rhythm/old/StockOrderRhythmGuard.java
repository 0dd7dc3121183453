/*
 * Builds a stock guard that measures each deal as amount times price divided by 100. One counter
 * is created per supplied setting, and all of them are registered under a single extractor in the
 * base guard's map.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.settings.OrderRhythm;
import com.dorrovan.mmm.utils.guards.rhythm.old.extractors.DealSumExtractor;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This guard tracks the amount of Stocks by sum and restricts execution based on settings
 */
public class StockOrderRhythmGuard extends OrderRhythmGuard {

    /**
     * True only for the stock type; a null argument throws.
     */
    public boolean isQualified(TradableType tradableType) {
        return tradableType.equals(TradableType.stock);
    }

    public StockOrderRhythmGuard(Collection<OrderRhythm> sumSettings) {
        super(100);
        DealSumExtractor sumExtractor = new DealSumExtractor();
        ArrayList<OrderRhythmGuardCounter> guardCounterArrayList = new ArrayList<OrderRhythmGuardCounter>();
        // An empty settings collection leaves the extractor with no counters, so checkDeal then
        // accepts every deal.
        for (OrderRhythm sumSetting : sumSettings) {
            OrderRhythmGuardCounter rhythmGuardCounter = new OrderRhythmGuardCounter(sumSetting);
            guardCounterArrayList.add(rhythmGuardCounter);
        }
        counters.put(sumExtractor, guardCounterArrayList);
    }

}

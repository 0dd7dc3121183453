/*
 * Builds an options guard that measures each deal by the absolute value of delta times amount. One
 * counter is created per supplied rhythm setting, and the counters are registered in the base
 * guard's map so checkDeal runs every deal through them. A raw-amount extractor is registered
 * alongside.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.settings.OrderRhythm;
import com.dorrovan.mmm.utils.guards.rhythm.old.extractors.DealAmountSentExtractor;
import com.dorrovan.mmm.utils.guards.rhythm.old.extractors.DealDeltaExtractor;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This guard tracks the amount of Options by delta and restricts execution based on settings
 */

public class OptionsOrderRhythmGuard extends OrderRhythmGuard {

    /**
     * True only for the option type; a null argument throws, since equals is called on it.
     */
    public boolean isQualified(TradableType tradableType) {
        return tradableType.equals(TradableType.option);
    }

    public OptionsOrderRhythmGuard(Collection<OrderRhythm> deltaList) {
        super(100);

        DealAmountSentExtractor amountSentExtractor = new DealAmountSentExtractor();
        DealDeltaExtractor deltaExtractor = new DealDeltaExtractor();
        ArrayList<OrderRhythmGuardCounter> deltaCounter = new ArrayList<OrderRhythmGuardCounter>();
        ArrayList<OrderRhythmGuardCounter> amountSentCounter = new ArrayList<OrderRhythmGuardCounter>();

        // Each setting gets its own counter, so with a 5 second and a 60 second setting both
        // windows must accept a deal.
        for (OrderRhythm settings : deltaList) {
            OrderRhythmGuardCounter deltaRytmCounter = new OrderRhythmGuardCounter(settings);
            deltaCounter.add(deltaRytmCounter);
        }
        counters.put(amountSentExtractor, amountSentCounter);
        counters.put(deltaExtractor, deltaCounter);
    }


}

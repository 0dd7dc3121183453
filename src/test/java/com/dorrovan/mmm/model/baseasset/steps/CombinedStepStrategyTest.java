/*
 * Sets the shared market time on MarketTimeManager.instance and asks the Eurodollar combined step
 * strategy for a buy step at 99.0 on a front-month future. It does so before and after the point
 * one month ahead of the future's expiration.
 */
package com.dorrovan.mmm.model.baseasset.steps;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import org.joda.time.DateTime;
import org.junit.Test;

public class CombinedStepStrategyTest {

    @Test
    public void eurodollarFrontMonthStepFollowsMarketTimeAcrossCutoff() {
        MonthSettingsImpl monthSettings = new MonthSettingsImpl("JUN", "2026", 60, 0f, 0f, 0, false,
                new DateTime(2026, 6, 17, 0, 0, 0, 0).toDate(), true, null, null, true);
        Future future = new Future("FUT_GE_M6", TABaseAsset.EURODOLLAR.getExchange(), monthSettings, TABaseAsset.EURODOLLAR, null);
        CombinedStepStrategy strategy = CombinedStepStrategy.EURODOLLAR_FUTURE_STRATEGY;

        // Market time is global state in the singleton, so the value set last here stays for any
        // later test in the same JVM.
        MarketTimeManager.instance.marketTimeChanged(new DateTime(2026, 4, 1, 12, 0, 0, 0).getMillis());
        // This market time is about eleven weeks before the expiration in the month settings; the
        // later one is about two weeks before.
        assertEquals(0.005, strategy.getStep(99.0, BuySell.buy, future), 1e-12);

        // Less than a month before expiration the packs and bundles tick applies.
        MarketTimeManager.instance.marketTimeChanged(new DateTime(2026, 6, 1, 12, 0, 0, 0).getMillis());
        assertEquals(0.0025, strategy.getStep(99.0, BuySell.buy, future), 1e-12);
    }
}

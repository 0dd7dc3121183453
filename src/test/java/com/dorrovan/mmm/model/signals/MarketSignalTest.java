/*
 * Builds a buy signal of 10 on a DAX future at a fixed market time and checks that recording a
 * filled sell of 4 changes the signal's strength.
 */
package com.dorrovan.mmm.model.signals;

import static org.junit.Assert.assertNotEquals;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.utils.BarakTimestamp;

import org.joda.time.DateTime;
import org.junit.Test;

public class MarketSignalTest {

    @Test
    public void fillChangesTheStrength() {
        long now = new DateTime(2026, 4, 1, 12, 0, 0, 0).getMillis();
        // The shared market time is set to the same instant used for the signal's timestamp and
        // for the fill, so all three times the test uses agree.
        MarketTimeManager.instance.marketTimeChanged(now);
        MonthSettingsImpl monthSettings = new MonthSettingsImpl("JUN", "2026", 60, 0f, 0f, 0, false,
                new DateTime(2026, 6, 19, 0, 0, 0, 0).toDate(), true, null, null, true);
        Future future = new Future("FUT_DAX_M6", TABaseAsset.DAX.getExchange(), monthSettings, TABaseAsset.DAX, null);
        MarketSignal signal = new MarketSignal(new BarakTimestamp(now), future, SignalType.NEW, BuySell.buy,
                10, 100f, null, 0, 0, 100f, 100f);

        double before = signal.getStrength();
        signal.addFilled(BuySell.sell, 4, now);
        // A difference of 1e-9 or less counts as no change and fails the test; only a real change
        // in strength passes.
        assertNotEquals(before, signal.getStrength(), 1e-9);
    }
}

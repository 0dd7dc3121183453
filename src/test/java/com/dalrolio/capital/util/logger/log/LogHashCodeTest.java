/*
 * Checks that DeltaOverFlowLog and BuySellBasketLog treat logs with slightly different numbers as
 * one HashSet key. For contains to find the earlier log, equals and hashCode must both match
 * values 1.0 against 1.25 and 10.0 against 10.4 when the other fields are the same.
 */
package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.logger.LogType;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LogHashCodeTest {

    @Test
    public void deltaOverFlowLogsWithCloseDeltasAreFoundInAHashSet() {
        Set<Log> logs = new HashSet<Log>();
        logs.add(new DeltaOverFlowLog(LogHashCodeTest.class, LogType.deltaOverFlow, 1.0f, 2.0f));
        assertTrue(logs.contains(new DeltaOverFlowLog(LogHashCodeTest.class, LogType.deltaOverFlow, 1.25f, 2.0f)));
    }

    @Test
    public void buySellBasketLogsWithClosePricesAreFoundInAHashSet() {
        Set<Log> logs = new HashSet<Log>();
        logs.add(new BuySellBasketLog(LogHashCodeTest.class, LogType.buySellBasket, BuySell.buy, 10.0f, 5.0f));
        assertTrue(logs.contains(new BuySellBasketLog(LogHashCodeTest.class, LogType.buySellBasket, BuySell.buy, 10.4f, 5.0f)));
    }
}

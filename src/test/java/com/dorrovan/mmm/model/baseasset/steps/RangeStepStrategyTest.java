package com.dorrovan.mmm.model.baseasset.steps;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.enums.BuySell;

import org.junit.Test;

public class RangeStepStrategyTest {

    /**
     * 0.4999f is not exact as a float, and the range check must still place it below 0.5.
     */
    @Test
    public void buyStepOneTickBelowBoundStaysInItsRange() {
        // 0.4999 is one 0.0001 tick below the 0.5 bound, so the buy step is 0.0001, not 0.0005.
        assertEquals(0.0001, RangeStepStrategy.OsloStocksStepStrategy.getStep(0.4999f, BuySell.buy, null), 1e-12);
    }
}

/*
 * Checks the standard normal CDF and density against table values, including the far tail and the
 * limit at infinity.
 */
package com.dalrolio.capital.logic.calculators;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MathSpecialCalculatorTest {

    @Test
    public void standardNormalCumulativeDistribution() {
        // table values: Phi(1.96) = 0.9750021048517795, Phi(-1) = 0.15865525393145707; far tail Phi(-10) = 7.6198530241605e-24
        assertEquals(0.5, MathSpecialCalculator.cdf(0), 1e-15);
        assertEquals(0.9750021048517795, MathSpecialCalculator.cdf(1.96), 1e-13);
        assertEquals(0.15865525393145707, MathSpecialCalculator.cdf(-1), 1e-13);
        // A tolerance of 1e-35 against 7.6e-24 demands about eleven significant digits in the tail
        // itself.
        assertEquals(7.6198530241605e-24, MathSpecialCalculator.cdf(-10), 1e-35);
        // Infinity must give exactly 1.
        assertEquals(1.0, MathSpecialCalculator.cdf(Double.POSITIVE_INFINITY), 0);
    }

    @Test
    public void standardNormalDensity() {
        // 1 / sqrt(2 pi) = 0.3989422804014327; exp(-1/2) / sqrt(2 pi) = 0.24197072451914337
        assertEquals(0.3989422804014327, MathSpecialCalculator.snd(0), 1e-15);
        assertEquals(0.24197072451914337, MathSpecialCalculator.snd(1), 1e-15);
        assertEquals(0.24197072451914337, MathSpecialCalculator.snd(-1), 1e-15);
    }
}

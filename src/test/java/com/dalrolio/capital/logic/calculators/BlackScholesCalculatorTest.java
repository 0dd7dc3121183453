package com.dalrolio.capital.logic.calculators;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BlackScholesCalculatorTest {

    // S = K = 100, r = 5%, q = 2%, T = 1, vol 20%: d1 = (0.03 + 0.02) / 0.2 = 0.25, d2 = 0.05.
    // Table values: N(0.25) = 0.5987063256829237, n(0.25) = 0.3866681168028493.
    private static final double N_D1 = 0.5987063256829237;
    private static final double PDF_D1 = 0.3866681168028493;
    private final BlackScholesCalculator bs =
            BlackScholesCalculator.createBlackScholesCalculatorWithDividend(100, 100, 0.05, 0.02, 1, 0.2);

    @Test
    public void putDeltaWithDividendYield() {
        // put delta = e^(-qT) * (N(d1) - 1)
        assertEquals(Math.exp(-0.02) * (N_D1 - 1), bs.putDelta(), 1e-12);
    }

    @Test
    public void charmWithDividendYield() {
        // charm = +-q e^(-qT) N(+-d1) - e^(-qT) n(d1) (2 (r - q) T - d2 vol sqrt(T)) / (2 T vol sqrt(T)),
        // the whole of it on the calculator's x100 scale
        double second = Math.exp(-0.02) * PDF_D1 * (2 * 0.03 - 0.05 * 0.2) / (2 * 0.2);
        assertEquals(100 * (0.02 * Math.exp(-0.02) * N_D1 - second), bs.callCharm(), 1e-10);
        assertEquals(100 * (-0.02 * Math.exp(-0.02) * (1 - N_D1) - second), bs.putCharm(), 1e-10);
    }

    @Test
    public void thetaOnTheLastDayAtTheMoney() {
        // Half a day left: the option repriced a day later has expired worthless, so theta is minus the price.
        BlackScholesCalculator lastDay =
                BlackScholesCalculator.createBlackScholesCalculatorWithDividend(100, 100, 0.05, 0, 0.5 / 365, 0.2);
        assertEquals(-lastDay.putPrice(), lastDay.putTheta(), 1e-12);
    }
}

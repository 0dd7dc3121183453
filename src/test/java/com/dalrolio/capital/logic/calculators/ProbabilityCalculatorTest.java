package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.exception.PlatformException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ProbabilityCalculatorTest {

    @Test
    public void normalWithMeanTenAndVarianceFour() {
        // The second argument is the variance, so sigma is 2.
        ProbabilityCalculator calculator = new ProbabilityCalculator(10.0, 4.0);
        // x = 12 is one sigma above the mean: Phi(1) = 0.8413447461, density 0.5 * exp(-0.5) / sqrt(2 pi) = 0.1209853623
        assertEquals(0.8413447461, calculator.CDF(12.0), 1e-9);
        assertEquals(0.5, calculator.CDF(10.0), 1e-12);
        assertEquals(1.0 - 0.8413447461, calculator.CDF(8.0), 1e-9);
        // beyond sqrt(32) sigmas the tail formula is used: Phi(-6) = 9.8659e-10
        assertEquals(9.8658765e-10, calculator.CDF(-2.0), 1e-15);
        assertEquals(0.1209853623, calculator.PDF(12.0), 1e-9);
    }

    @Test(expected = PlatformException.class)
    public void zeroVarianceIsRejected() {
        new ProbabilityCalculator(0.0, 0.0);
    }
}

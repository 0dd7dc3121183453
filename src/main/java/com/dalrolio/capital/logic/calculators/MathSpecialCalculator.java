package com.dalrolio.capital.logic.calculators;

import org.apache.commons.math.MathException;
import org.apache.commons.math.special.Erf;

/**
 * Standard normal distribution functions used by the option pricing calculators.
 */
public class MathSpecialCalculator
{
    private static final double SQRT_2 = Math.sqrt(2);
    private static final double SQRT_2PI = Math.sqrt(2 * Math.PI);

    /**
     * Standard normal cumulative distribution N(x); through erfc, so the far left tail keeps its
     * precision.
     */
    public static double cdf(double x)
    {
        try
        {
            // N(x) = erfc(-x/sqrt 2)/2, so cdf(0) = 0.5 and cdf(-x) = 1 - cdf(x).
            return 0.5 * Erf.erfc(-x / SQRT_2);
        } catch (MathException e)
        {
            // Erf reports non-convergence with a checked MathException; it is rethrown unchecked
            // so callers need no throws clause.
            throw new IllegalStateException("Normal distribution did not converge for " + x, e);
        }
    }

    /**
     * Standard normal density n(x) = e^(-x^2/2) / sqrt(2 pi).
     */
    public static double snd(double x)
    {
        // For example, snd(0) = 1/sqrt(2 pi), about 0.3989; snd(-x) equals snd(x).
        return Math.exp(-x * x / 2) / SQRT_2PI;
    }
}

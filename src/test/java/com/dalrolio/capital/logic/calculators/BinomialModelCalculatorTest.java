package com.dalrolio.capital.logic.calculators;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BinomialModelCalculatorTest {

    /**
     * Cox-Ross-Rubinstein American option with an escrowed dividend: the tree runs on S - D e^(-r tau),
     * and a node at time i dt <= tau adds back D e^(-r (tau - i dt)).
     */
    private static double crr(double s, double x, double r, double t, double vol, double div, double tau, int n, boolean call) {
        // d = 1 / u makes the tree recombine. a is the one-step growth, and p is the risk-neutral
        // up probability.
        double dt = t / n, u = Math.exp(vol * Math.sqrt(dt)), d = 1 / u, a = Math.exp(r * dt), p = (a - d) / (u - d);
        double[] v = new double[n + 1];
        // One array is reused: at step i, v[j] reads v[j] and v[j + 1] of step i + 1, and rising j
        // has not yet overwritten v[j + 1].
        for (int i = n; i >= 0; i--) {
            for (int j = 0; j <= i; j++) {
                double spot = (s - div * Math.exp(-r * tau)) * Math.pow(u, j) * Math.pow(d, i - j)
                        + (i * dt <= tau ? div * Math.exp(-r * (tau - i * dt)) : 0);
                double exercise = Math.max(0, call ? spot - x : x - spot);
                v[j] = i == n ? exercise : Math.max(exercise, (p * v[j + 1] + (1 - p) * v[j]) / a);
            }
        }
        return v[0];
    }

    @Test
    public void discreteDividendKeepsTheSpotAtTheRoot() {
        // S = 100, K = 90, r = 5%, T = 1, vol 20%, dividend 5 at half a year, 100 steps: early exercise
        // before the dividend counts, so the nodes' prices do
        BinomialModelCalculator bmc = BinomialModelCalculator.createBinomialModelCalculator(100, 90, 0.05, 1, 0.2, 5, 0.5, 100);
        assertEquals(crr(100, 90, 0.05, 1, 0.2, 5, 0.5, 100, true), bmc.callPrice(), 1e-9);
    }

    @Test
    public void americanImpliedVolatilitySolvesOnTheTree() {
        // With no dividend this is a plain tree, and the solver has to get back 0.3 at the same
        // step count.
        double price = crr(100, 100, 0.05, 1, 0.3, 0, 0, BinomialModelCalculator.DEFAULT_PERIODS, false);
        assertEquals(0.3, BinomialModelUtils.impliedVolatility(false, 100, 100, 0.05, 1, price, 1), 1e-9);
    }
}

/*
 * Prices American-style options on a recombining binomial tree by working backward from the
 * leaves. At each period, calcOption discounts the expected next-period values through
 * europeanValues and reduceBranch, then keeps the larger of that and the exercise payoff from
 * earlyExercise, which prices each node through calcStockPrices. impliedVolatility searches for
 * the volatility whose tree price matches a quote, and main prints prices, greeks and timing for
 * one fixed case.
 */
package com.dalrolio.capital.logic.calculators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BinomialModelUtils {

	public static void main(String[] args) {

		double s = 55, x = 65, r = 0, t = 0.4166666666666667, iv = 0.2, q = 0;
		double tao = 0.2916666666666667;
		int periods = 500;
		double lastCall = 0;
		double lastPut = 0;

		long start = System.nanoTime();
		// The loop starts and ends at the same count, so it runs once, with 500 periods.
		for (int i = periods; i <= periods; ++i) {
			BinomialModelCalculator bmc = BinomialModelCalculator.createBinomialModelCalculator(s, x, r, t, iv, q, tao, i);

			double callPrice = 0, putPrice = 0;
			callPrice = bmc.callPrice();
			putPrice = bmc.putPrice();
			System.out.println(i + " periods, " + " \t Call price: \t" + callPrice + "  \t\t Put price: \t\t"
					+ putPrice);
			System.out.println("GREEKS \t delta:\t" + bmc.putDelta() + "\t\t" + "theta:\t\t" + bmc.putTheta()
					+ "\t\t" + "Call Vega:\t\t" + bmc.callVega() + "  \t\t" + "Put Vega:\t\t" + bmc.putVega());
		}
		System.out.println("Computation took " + ((System.nanoTime() - start) / 1000000.0) + " ms");
	}

	protected static double calcOption(final double s, final double x, final double u, final double d, final double p,
			final double a, final double q, final int k, final int periods, boolean isCall) {
		// Asking for layer 0 only leaves the root layer alone in the list, and its single node is
		// the option value.
		return calcOption(s, x, u, d, p, a, q, k, periods, isCall, 0).get(0).get(0);
	}

	protected static List<List<Double>> calcOption(final double s, final double x, final double u, final double d,
			final double p, final double a, double q, final int k,
			final int periods, boolean isCall, final int layers) {
		if (layers > periods) {
			return null;
		}
		List<List<Double>> treeTip = new LinkedList<List<Double>>();

		// Values beyond the leaves start at zero, so the leaves get their value from early exercise
		List<Double> optionValue = new ArrayList<Double>(Collections.nCopies(periods + 2, 0d));
		// Each pass shrinks the list by one. The periods + 2 zeros become periods + 1 leaf values,
		// and period p ends with p + 1 values, with index 0 the lowest stock price.
		for (int period = periods; period >= 0; --period) {
			optionValue = europeanValues(optionValue, p, a);
			List<Double> earlyExercise = earlyExercise(s, x, u, d, q, k, a, period, isCall);
			for (int j = 0; j <= period; ++j) {
				optionValue.set(j, Math.max(earlyExercise.get(j), optionValue.get(j)));
			}
			if (period <= layers) {
				// Inserting at the front keeps the collected layers ordered from period 0, the
				// root, upward.
				treeTip.add(0, optionValue);
			}
		}
		return treeTip;
	}

	private static List<Double> europeanValues(List<Double> nextValues, double p, double a) {
		List<Double> optionPrices = new ArrayList<Double>(nextValues.size() - 1);

		Double oD = null;
		// Pairs run (lower, higher), so n values reduce to n - 1: value j comes from next-period
		// nodes j (down) and j + 1 (up).
		for (Double oU : nextValues) {
			if (oD != null) {
				optionPrices.add(reduceBranch(oU, oD, p, a));
			}
			oD = oU;
		}
		return optionPrices;
	}

	private static double reduceBranch(double oU, double oD, double p, double a) {
		return (p * oU + (1 - p) * oD) / a;
	}

	private static List<Double> earlyExercise(final double s, final double x, final double u, final double d,
			final double q, final int k, final double a, int periods, final boolean isCall) {
		List<Double> earlyExercise = new ArrayList<Double>(periods);
		for (Double stockPrice : calcStockPrices(s, u, d, q, k, a, periods)) {
			earlyExercise.add(Math.max(0, (isCall ? 1 : -1) * (stockPrice - x)));
		}
		return earlyExercise;
	}

	private static List<Double> calcStockPrices(double s, double u, double d, double q, int k, double a, int periods) {
		List<Double> stockPrices = new ArrayList<Double>(periods);
		// Node i of a period has i ups, so its price is s * d^n * (u/d)^i. With n = 2 the prices
		// run s*d*d, s*u*d, s*u*u.
		double s0 = s * Math.pow(d, periods);
		// Only periods up to k get the added q * a^period term.
		double derValue = periods <= k ? q * Math.pow(a, periods) : 0;
		for (int i = 0; i <= periods; ++i) {
			stockPrices.add(s0 + derValue);
			s0 *= u / d;
		}
		return stockPrices;
	}

	/**
	 * Bisection of the volatility between 0 and 1 for 50 steps on the tree's price, as the European
	 * path does on Black-Scholes.
	 */
	public static double impliedVolatility(boolean isCall, double s, double x, double r, double t, double optionPrice,
			double baseAssetMultiplier) {
		double lowVola = 0.0;
		double midVola = 0.5;
		double highVola = 1.0;
		for (int i = 0; i < 50; i++) {
			BinomialModelCalculator bmc = BinomialModelCalculator.createBinomialModelCalculator(s, x, r, t, midVola);
			double computedPriceMid = isCall ? bmc.callPrice(baseAssetMultiplier) : bmc.putPrice(baseAssetMultiplier);
			// Tree prices rise with volatility, so a quote above the mid price moves the search
			// upward, and the result stays between 0 and 1.
			if (optionPrice > computedPriceMid) {
				lowVola = midVola;
				midVola = (midVola + highVola) / 2.0;
			} else {
				highVola = midVola;
				midVola = (lowVola + midVola) / 2.0;
			}
		}
		return midVola;
	}

}

/*
 * Prices calls and puts on a binomial tree, recursing from the root to expiry and letting every
 * node take the larger of its discounted continuation value and its immediate exercise payoff. The
 * shorter overloads fill in one period and q = 0, k = 0. Node values are cached in the
 * BinomialTree, and a null from getValue is treated as a node not yet valued.
 */
package com.dalrolio.capital.logic.calculators;

public class RecursiveBinomialTreeModelUtils {
    protected static double calcCall(double s, double x, double u, double d, double a) {
        return calcCall(s, x, u, d, a, 1);
    }

    protected static double calcCall(double s, double x, double u, double d, double a, int periods) {
        return calcCall(s, x, u, d, a, 0d, 0, periods);
    }

    protected static double calcCall(double s, double x, double u, double d, double a, double q, int k, int periods) {
        return calcOption(s, x, u, d, a, q, k, periods, true);
    }

    protected static double calcPut(double s, double x, double u, double d, double a) {
        return calcPut(s, x, u, d, a, 1);
    }

    protected static double calcPut(double s, double x, double u, double d, double a, int periods) {
        return calcPut(s, x, u, d, a, 0d, 0, periods);
    }

    protected static double calcPut(double s, double x, double u, double d, double a, double q, int k, int periods) {
        return calcOption(s, x, u, d, a, q, k, periods, false);
    }

    protected static double calcOption(double s, double x, double u, double d, double a, double q, int k, int periods, boolean isCall) {
        // With a = 1.05, u = 1.1 and d = 0.9, p = 0.15/0.2 = 0.75.
        double p = (a - d) / (u - d);

        // Levels are counted by periods left, from periods + 1 at the root down to 1 at expiry.
        return calcOption(x, p, a, periods + 1, isCall, new BinomialTree(s, u, d, q, k, a, periods));
    }

    protected static double calcOption(double x, double p, double a, int periodsLeft, boolean isCall, BinomialTree bt) {
        return calcOption(0, x, p, a, periodsLeft, isCall, bt);
    }

    /**
     * Values the up child (ups + 1) and the down child (same ups) one level nearer expiry, then
     * combines them.
     */
    private static double calcOption(int ups, double x, double p, double a, int periodsLeft, boolean isCall, BinomialTree bt) {
        Double oU = getOptionValue(ups + 1, x, p, a, periodsLeft - 1, isCall, bt);
        Double oD = getOptionValue(ups + 0, x, p, a, periodsLeft - 1, isCall, bt);

        return calcOption(calcOption(oU, oD, p, a), ups, x, periodsLeft, isCall, bt);
    }

    private static double getOptionValue(int ups, double x, double p, double a, int periodsLeft, boolean isCall, BinomialTree bt) {
        Double oV = bt.getValue(periodsLeft, ups);

        // At the last level (periodsLeft == 1) the continuation is 0, so the node is worth max(0,
        // payoff).
        return oV != null ? oV : calcOption(periodsLeft == 1 ? 0 : calcOption(ups, x, p, a, periodsLeft, isCall, bt), ups, x, periodsLeft, isCall, bt);
    }

    private static double calcOption(double europeanValue, int ups, double x, int periodsLeft, boolean isCall, BinomialTree bt) {
        // The put payoff is −(key − x), that is x − key; the max gives early exercise.
        Double oV = Math.max(europeanValue, (isCall ? 1 : -1) * (bt.getKey(periodsLeft, ups) - x));
        return bt.getValue(periodsLeft, ups, oV);
    }

    private static double calcOption(double oU, double oD, double p, double a) {
        // With p = 0.75 and a = 1.05, children 20 and 0 give 15/1.05 ≈ 14.29.
        return (p * oU + (1 - p) * oD) / a;
    }
}

package com.dorrovan.mmm.utils.financial;

/**
 * The cash flows of an XIRR: n values, their dates in days, and the starting guess.
 */
public class XIRRData {
    public int n;
    public double guess;
    public double[] values;
    public double[] dates;

    /**
     * The arrays are held as passed, not copied, so later changes to them show here.
     */
    public XIRRData(int n, double guess, double[] values, double[] dates) {
        this.n = n;
        this.guess = guess;
        this.values = values;
        this.dates = dates;
    }
}

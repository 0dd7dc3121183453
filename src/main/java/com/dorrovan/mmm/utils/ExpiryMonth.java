package com.dorrovan.mmm.utils;

/**
 * The expiry months; index is the month number, 1 for January to 12 for December.
 */
public enum ExpiryMonth {
    /**
     * Declared in month order, so ordinal() is always index minus one.
     */
    JAN(1), FEB(2), MAR(3), APR(4), MAY(5), JUN(6), JUL(7), AUG(8), SEP(9), OCT(10), NOV(11), DEC(12);

    public final int index;

    ExpiryMonth(int index) {
        this.index = index;
    }

    /**
     * The month of the given number (1-12), or null for any other number.
     */
    public static ExpiryMonth translate(int monthIndex) {
        for (ExpiryMonth month : values()) {
            if (month.index == monthIndex) {
                return month;
            }
        }
        return null;
    }
}

/*
 * Immutable comparison outcome: whether amounts matched, plus a success text or the differences.
 */
package com.dorrovan.mmm.api.gen.trades.comperator;

public class InDayPositionCompareResult {
    public final boolean ok;
    public final String message;

    public InDayPositionCompareResult(boolean ok, String message) {
        this.ok = ok;
        this.message = message;
    }
}

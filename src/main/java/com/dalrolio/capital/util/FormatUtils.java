/*
 * Builds DecimalFormat instances with explicit integer and fraction digit limits, optional
 * grouping and half-even rounding; the four-argument overload delegates with grouping turned off.
 */
package com.dalrolio.capital.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatUtils {
    public static NumberFormat createNumberFormat(int minIntDigits, int maxIntDigits, int minFractionDigits, int maxFractionDigits) {
        return createNumberFormat(minIntDigits, maxIntDigits, minFractionDigits, maxFractionDigits, false);
    }

    public static NumberFormat createNumberFormat(int minIntDigits, int maxIntDigits, int minFractionDigits, int maxFractionDigits, boolean useGrouping) {
        DecimalFormat format = new DecimalFormat();
        format.setMaximumIntegerDigits(maxIntDigits);
        // The maximum is set first; DecimalFormat raises the maximum when a new minimum exceeds
        // it.
        format.setMinimumIntegerDigits(minIntDigits);
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        format.setGroupingUsed(useGrouping);
        // Ties round to the even neighbour, so 0.125 at two fraction digits prints 0.12.
        format.setRoundingMode(RoundingMode.HALF_EVEN);
        return format;
    }

}

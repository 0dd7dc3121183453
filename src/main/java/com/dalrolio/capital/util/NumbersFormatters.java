/*
 * Shared formats with at most four integer digits and a minimum of two fraction digits; the last
 * argument caps the fraction digits. DecimalFormat drops higher digits, so 12345 prints as
 * 2345.00.
 */
package com.dalrolio.capital.util;

import java.text.NumberFormat;

public class NumbersFormatters {
    public static final NumberFormat fourDigitsFormat = FormatUtils.createNumberFormat(0, 4, 2, 4);
    public static final NumberFormat threeDigitsFormat = FormatUtils.createNumberFormat(0, 4, 2, 3);
    public static final NumberFormat twoDigitsFormat = FormatUtils.createNumberFormat(0, 4, 2, 2);
    /**
     * A cap below 2 lowers the minimum to match, so this format shows one fraction digit and
     * zeroDigitsFormat shows none.
     */
    public static final NumberFormat oneDigitFormat = FormatUtils.createNumberFormat(0, 4, 2, 1);
    public static final NumberFormat zeroDigitsFormat = FormatUtils.createNumberFormat(0, 4, 2, 0);
}

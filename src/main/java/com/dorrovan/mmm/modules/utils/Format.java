/*
 * Static text formatting for numbers, dates, tradables, percentages and durations. It uses format
 * objects that are built once when the class loads and shared by every caller.
 */
package com.dorrovan.mmm.modules.utils;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.FormatUtils;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateMidnight;

public abstract class Format {

    public static final DecimalFormat decimalFormat;

    public static final DecimalFormat slimDecimalFormat;

    public static final DecimalFormat decimalWithoutSeparatorFormat;

    public static final DecimalFormat integerFormat;

    public static final SimpleDateFormat simpleDateFormat;

    public static final SimpleDateFormat dateTimeFormat;

    static {
        integerFormat = new DecimalFormat();
        integerFormat.setMinimumFractionDigits(0);
        integerFormat.setMaximumFractionDigits(0);

        decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumFractionDigits(2);
        // The forex flag is read once, at class load. When it is set, decimal() shows 2 to 5
        // fraction digits; otherwise it shows exactly 2, so 1.5 becomes 1.50.
        decimalFormat.setMaximumFractionDigits(GlobalProperties.getInstance().isBTSForForex() ? 5 : 2);

        slimDecimalFormat = new DecimalFormat();
        slimDecimalFormat.setMinimumFractionDigits(1);
        slimDecimalFormat.setMaximumFractionDigits(2);

        // No grouping and at most two fraction digits, none of them forced, so 1234.5 stays 1234.5
        // and 3 prints as 3.
        decimalWithoutSeparatorFormat = new DecimalFormat("###.##");
        simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
        dateTimeFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    }

    private static final NumberFormat strikeFormat = FormatUtils.createNumberFormat(2, 6, 0, 4, false);

    static {
        // Runs after the strikeFormat initializer above, because static initializers run in
        // textual order.
        strikeFormat.setRoundingMode(RoundingMode.HALF_EVEN);
    }

    public static String decimal(Number n)
    {
        try {
            // Null yields the literal text null and any formatting exception yields ?, so this
            // method never throws.
            return n != null ? decimalFormat.format(n) : "null";
        } catch (Exception e) {
            return "?";
        }
    }

    public static String decimalWithoutSeparator(Number n)
    {
        try {
            return n != null ? decimalWithoutSeparatorFormat.format(n) : "null";
        } catch (Exception e) {
            return "?";
        }
    }

    public static String integer(Number n)
    {
        // No null guard here: Format.format rejects null with IllegalArgumentException.
        return integerFormat.format(n);
    }

    public static String time(Number n)
    {
        // Treats n as milliseconds after today's local midnight. For example, 3,723,000 gives
        // 01:02:03, and a full day or more wraps around the clock.
        return new DateMidnight().toDateTime().plus(n.longValue()).toString("HH:mm:ss");
    }

    public static String date(Date d)
    {
        return d != null ? simpleDateFormat.format(d) : "";
    }

    public static String tradable(Tradable t)
    {
        if (t != null) {

            if (t.isOption()) {
                StockOption option = (StockOption) t;
                // Options print as C or P, then the formatted strike, then the strike group name;
                // other tradables print their trimmed name.
                return (option.isCall() ? "C" : "P") + " " + strike(option.getStrikeValue()) + " "
                        + option.getStrikeGroup().getName();
            } else {
                return t.getName().trim();
            }
        }

        return "";
    }

    public static String dateTime(Date d)
    {
        return d != null ? dateTimeFormat.format(d) : "";
    }

    public static String percent(float f)
    {
        // Scales a fraction to a percentage, so 0.1234f gives 12.34%.
        return decimalFormat.format(f * 100) + "%";
    }

    public static String period(Number n)
    {
        // Only a Long equal to Long.MAX_VALUE returns the empty string, because equals also
        // compares the boxed type.
        if (!n.equals(Long.MAX_VALUE)) {
            long[] periods = new long[] { 1000, 60, 60 };
            String[] symbols = new String[] { "m", "s", "M", "H" };
            int i = 0;
            // From milliseconds
            float f = n.floatValue();
            // Divides by 1000, then 60, then 60, for as long as the value reaches the next
            // divisor. For example, 90,000 becomes 90 and then 1.5, stops at index 2, and prints
            // 2M after half-even rounding; 500 prints 500m.
            while (i < periods.length && f >= periods[i]) {
                f /= (float) periods[i];
                i++;
            }

            return integer(f) + symbols[i];

        } else
            return "";
    }

    public static String strike(float f)
    {
        return strikeFormat.format(f);
    }

}

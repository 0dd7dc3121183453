/*
 * Immutable value of a Month, a year and an option period type. The two-argument constructors
 * default the type to Monthly, and string months are resolved through Month.fromString. Equality
 * and hashing use all three fields, and ordering ranks by year, then month, then the period type's
 * expOrder.
 */
package com.dalrolio.capital.model;

import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;

import java.io.Serializable;

public class MonthYear implements Serializable, Comparable<MonthYear> {
    public final Month month;
    public final int year;
    public final OptionPeriodType periodType;

    public MonthYear(String month, int year) {
        this(Month.fromString(month), year);
    }

    public MonthYear(Month month, int year) {
        this(month, year, OptionPeriodType.Monthly);
    }

    public MonthYear(String month, int year, OptionPeriodType periodType) {
        this(Month.fromString(month), year, periodType);
    }

    public MonthYear(Month month, int year, OptionPeriodType periodType) {
        this.month = month;
        this.year = year;
        this.periodType = periodType;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final MonthYear monthYear = (MonthYear) o;

        return year == monthYear.year && month == monthYear.month
                && periodType == monthYear.periodType;
    }

    @Override
    public int hashCode() {
        int result = month != null ? month.hashCode() : 0;
        result = 31 * result + year;
        result = 31 * result + (periodType != null ? periodType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return month + " " + year + (periodType != null ? " " + periodType.toString() : "");
    }

    @Override
    public int compareTo(MonthYear o) {
        // A null argument sorts before any instance.
        if(o==null) return 1;
        // Weighted sum: each year of difference counts 60, each month step counts 5, and the
        // expOrder difference is added. For example, the same year and type with a month one later
        // gives 5. Year stays ahead of month only while month ordinal gaps stay under 12 and
        // expOrder gaps stay under 5.
        return (year-o.year)*12*5 +
                month.compareTo(o.month)*5 +
                (periodType.expOrder- o.periodType.expOrder);
    }
}

/*
 * Lightweight month-and-year value that keeps the month as a raw string. Equality, hashing and
 * toString use only the month string and year. Ordering compares years first and, on a tie,
 * converts both month strings with Month.fromString and compares the enums.
 */
package com.dalrolio.capital.model;

import com.dalrolio.capital.model.enums.Month;

import java.io.Serializable;

public class SimpleMonthYear implements Serializable , Comparable<SimpleMonthYear>
{
    public final  String month;
    public final int year;

    /**
     * Transient and outside equals, hashCode and compareTo. After default deserialization it reads
     * 0, not -1, because the field initializer does not run.
     */
    public transient int monthInd = -1 ;


    /**
     * -1 marks the month index as unset.
     */
    public SimpleMonthYear(String month, int year) {
        this( month,  year, -1);
    }


    public SimpleMonthYear(String month, int year , int monthInd) {
            this.month = month;
            this.year = year;
            this.monthInd = monthInd;
        }


    @Override
    public int  compareTo(SimpleMonthYear o) {
        int compare =  new Integer(year).compareTo(o.year );
        // Months decide only when both years match. Each month string must be one that
        // Month.fromString accepts.
        if(compare ==0)
            compare = Month.fromString(month).compareTo(Month.fromString(o.month ));

        return compare;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SimpleMonthYear monthYear = (SimpleMonthYear) o;

        if (year != monthYear.year) return false;
        if (month != null ? !month.equals(monthYear.month) : monthYear.month != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = month != null ? month.hashCode() : 0;
        result = 31 * result + year;
        return result;
    }

    @Override
    public String toString() {
        return month + " " + year;
    }
}

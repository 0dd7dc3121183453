package com.dalrolio.capital.model.valuetypes;

import com.dalrolio.capital.model.enums.Month;

/**
 * Month and strike of an option, equal when both match, so options can be grouped by them.
 */
public class StrikeMonthPair
{
    private final Month month;
    private final float strike;

    public StrikeMonthPair(Month month, float strike)
    {
        this.month = month;
        this.strike = strike;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof StrikeMonthPair)) return false;
        StrikeMonthPair that = (StrikeMonthPair) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0; hashCode uses
        // floatToIntBits to agree with that.
        return month == that.month && Float.compare(strike, that.strike) == 0;
    }

    @Override
    public int hashCode()
    {
        return 31 * (month != null ? month.hashCode() : 0) + Float.floatToIntBits(strike);
    }
}

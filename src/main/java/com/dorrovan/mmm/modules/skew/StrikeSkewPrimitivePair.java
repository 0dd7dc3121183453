/*
 * Stores a strike and its skew in primitive fields and formats the skew to two decimals. Only
 * strike and skew hold state: the delta/vega getters return 0 or an empty string, and their
 * setters and setImpliedRelation discard the value passed.
 */
package com.dorrovan.mmm.modules.skew;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Implementation of {@link StrikeSkewPairModel} that uses primitive types.
 */
public class StrikeSkewPrimitivePair implements StrikeSkewPairModel {
    
    float strike;
    
    double skew;

    @Override
    public float getStrikeValue() {
        // Goes through getStrike so that a subclass overriding getStrike also changes the
        // interface value.
        return getStrike();
    }
    
    public float getStrike() {
        return strike;
    }

    public void setStrike(float strike) {
        this.strike = strike;
    }

    @Override
    public double getSkew() {
        return skew;
    }
    
    @Override
    public void setSkew(double skew) {
        this.skew = skew;
    }

    @Override
    public String getFormattedSkew() {
        // Minimum and maximum fraction digits are both 2, so 0.5 formats as "0.50" and 1.239 as
        // "1.24"; grouping and separators follow the default locale.
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        return nf.format(getSkew());
    }

    @Override
    public double getDeltaVn() {
        return 0;
    }

    @Override
    public void setDeltaVn(double deltaVn) {
    }
    
    @Override
    public double getDeltaVnDiff() {
        return 0;
    }

    @Override
    public void setDeltaVnDiff(double deltaVn) {
    }

	@Override
	public String getFormattedDeltaVn() {
		return "";
	}

	@Override
	public String getFormattedDeltaVnDiff() {
		return "";
	}

	@Override
	public Float getImpliedRelation() {
		// Returns a boxed zero, never null, so callers can unbox it.
		return 0F;
	}

	@Override
	public void setImpliedRelation(Float impliedRelation) {
	}
    
}

/*
 * Wraps one stock option and scales each of the option's per-unit Greeks by the position's total
 * amount. The amounts themselves are held by the TradablePosition superclass; getOption casts the
 * inherited tradable back to StockOption.
 */
package com.dalrolio.capital.model.entity.refactor;

import com.dalrolio.capital.model.entity.StockOption;

public class OptionPosition extends TradablePosition {

    public OptionPosition(StockOption option) {
        super(option);
	}
	
	/**
	 * Sets the start amount on the online position after the one-argument constructor has run.
	 */
	public OptionPosition(StockOption option, int startAmount) {
        this(option);
        getOnlinePosition().setStartAmount(startAmount);
	}

    public StockOption getOption(){
        return (StockOption)tradable;
    }
	
	/**
	 * Example: option delta 0.5 and a total amount of 200 give a position delta of 100; the other
	 * Greeks below scale the same way.
	 */
	public float getDelta() {
		return getOption().getDelta() * getTotalAmount();
	}

    @SuppressWarnings ({"UnusedDeclaration"})
    public double getAdjustedDelta() {
        return getOption().getAdjustedDelta() * getTotalAmount();
    }

    public float getVega() {
		return getOption().getVega() * getTotalAmount();
	}
	
	public float getGamma() {
		return getOption().getGamma() * getTotalAmount();
	}
	
	public float getTheta() {
		return getOption().getTheta() * getTotalAmount();
	}
	
	public float getVanna() {
		return getOption().getVanna() * getTotalAmount();
	}

    @SuppressWarnings ({"UnusedDeclaration"})
    public double getAdjustedVanna() {
        return getOption().getAdjustedVanna() * getTotalAmount();
    }

    public float getVomma() {
		return getOption().getVomma() * getTotalAmount();
	}
	
	public float getCharm() {
		return getOption().getCharm() * getTotalAmount();
	}
	
	public double getSpeed() {
		return getOption().getSpeed() * getTotalAmount();
	}
	
	public double getZomma() {
		return getOption().getZomma() * getTotalAmount();
	}

    // ------------------------- DONE TODAY -------------------------
	@SuppressWarnings ({"UnusedDeclaration"})
    public float getDeltaDoneToday() {
		// Uses only the amount done today, so a delta of 0.5 with 40 traded today gives 20.
		return getOption().getDelta() * getAmountDoneToday();
	}

}

/*
 * Declares a price-step rule for a tradable: the step size up, down or for a trade side at a given
 * price, and snapping a float price to a nearby level, optionally with a rounding mode. It also
 * reports its kind, saves itself and carries an editable flag.
 */
package com.dorrovan.mmm.model.baseasset.steps;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;

import java.math.RoundingMode;

public interface StepStrategy {

	/**
	 * The four kinds a strategy reports through getStepStrategyType.
	 */
	public enum StepStrategyType {
		constant, range, jump, combined
	}

	public String getName();

	public double getStep(double currentPrice, BuySell buySell, Tradable tradable);

	public double getStepDown(double currentPrice, Tradable tradable);

	public double getStepUp(double currentPrice, Tradable tradable);

	public StepStrategyType getStepStrategyType();

	public void saveToDB();

	public void setEditable(boolean editable);

	public boolean isEditable();

	float getClosestPrice(float price, Tradable tradable);

	float getClosestPrice(float price, RoundingMode roundingMode, Tradable tradable);

	/**
	 * A second variant with the same inputs as the rounding-mode overload above.
	 */
	float getClosestPriceNew(float price, RoundingMode roundingMode, Tradable tradable);

	boolean isBase32();
}

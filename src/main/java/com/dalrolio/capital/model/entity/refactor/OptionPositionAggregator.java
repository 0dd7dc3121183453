/*
 * Declares the Greeks and value totals of a group of option positions; implementers also iterate
 * over the OptionPosition members and satisfy Greeks.
 */
package com.dalrolio.capital.model.entity.refactor;

import com.dalrolio.capital.model.entity.Greeks;

public interface OptionPositionAggregator extends Iterable<OptionPosition>, Greeks {

	float getDelta();

	float getVega();

	float getGamma();

	float getTheta();

	float getVanna();

	float getVomma();
	
	/**
	 * The spot overloads take a spot price argument in place of the no-argument forms.
	 */
	float getVanna(double spot);

	float getVomma(double spot);
	
	float getDelta(double spot);

	float getVega(double spot);

	float getPositionValue();

    float getTotalActivitySum();

    float getAmountDoneTodayPositionValue();

	float getDeltaDoneToday();

}

/*
 * Declares getters and setters for a maximum value and a maximum amount.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old;

public interface OrderRhythmGuardLimits {

	public void setMaxValue(float maxValue);
	
	public void setMaxAmount(float maxAmount);

	public float getMaxValue();

	public float getMaxAmount();

}

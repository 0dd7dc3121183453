/*
 * A mutable pair of float totals: an overall weight sum and a sum limited to entries under some
 * limit.
 */
package com.dorrovan.mmm.modules.basket.balance.indexchange;

public class WeightsSums {
	
    float	sum ;
    float 	sumUnderLimit ;
    
    /**
     * Unboxes both Float arguments, so a null argument throws NullPointerException.
     */
    public WeightsSums(Float sum, Float sumUnderLimit) {
    	this.sum = sum ;
    	this.sumUnderLimit = sumUnderLimit ;
    }
	
	public float getSum() {
		return sum;
	}

	public float getSumUnderLimit() {
		return sumUnderLimit;
	}
	
	public void setSum(float newSum) {
		this.sum = newSum ;
	}

	public void setSumUnderLimit(float newSumUnderLimit) {
		this.sumUnderLimit = newSumUnderLimit ;
	}
}

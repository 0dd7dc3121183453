/*
 * Holds one exposure figure as long and short running totals behind the RTOutstandingPosition
 * interface. The totals are AtomicDouble, so concurrent increments are not lost. factory creates
 * fresh instances for code that only knows that interface.
 */
package com.dorrovan.mmm.utils.guards.outstanding;

import com.dalrolio.capital.model.enums.guards.RTOutstandingPosition;
import com.dalrolio.capital.model.enums.guards.RTOutstandingPositionFactory;
import com.google.common.util.concurrent.AtomicDouble;

public class RealTimeOutstandingPosition implements RTOutstandingPosition {
	
	public static final RTOutstandingPositionFactory factory = new RTOutstandingPositionFactory(){
		public RTOutstandingPosition createRTOSP(){
			return new RealTimeOutstandingPosition();
		}
	};
	
	private AtomicDouble longAmount = new AtomicDouble(0);
	private AtomicDouble shortAmount = new AtomicDouble(0);

	public float getLongAmount(){
		return this.longAmount.floatValue();
	}
	
	public  float getShortAmount() {
		return this.shortAmount.floatValue();
	}
	
	/**
	 * Adds value, which may be negative, to the chosen side and returns that side's new total
	 * narrowed to float.
	 */
	public float increment(boolean isLong, float value) {
		if (isLong){
			Double amount = longAmount.addAndGet(value);
			return amount.floatValue();
		}
		
		Double amount  = shortAmount.addAndGet(value);
		
		return amount.floatValue();
	}
	
	public void clear(){
		longAmount.set(0);
		shortAmount.set(0);
	}
	
	public String toString (){
		// Prints the short total first, then the long total.
		return "["+shortAmount.get()+" - "+longAmount.get()+"]";
	}
}

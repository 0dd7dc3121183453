/*
 * Computes the net present value of the cash flows for a growth factor, dividing each value by the
 * factor raised to its years since the first date. A date earlier than the first gives status 1
 * and no value.
 */
package com.dorrovan.mmm.utils.financial;

public class XIRRNPV implements GoalSeekFunction {


    @Override
    public GoalSeekStatus f(double rate, Object userData) {
	    XIRRData p = (XIRRData) userData;
	    double[] values = p.values;
	    double[] dates = p.dates;
	    int n = p.n;

	    double sum = 0;
	    for (int i = 0; i < n; i++) {
		    double d = dates[i] - dates[0];
		    if (d < 0)
			    return new GoalSeekStatus(1,null);

			sum += values[i] / Math.pow(rate, d / 365);
	    }
	    return new GoalSeekStatus(0, sum);
    }
}

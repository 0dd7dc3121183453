/*
 * Adds a bar whose y-interval runs from zero to the value, so negative values extend below zero.
 */
package com.dorrovan.mmm.utils.ui;

import org.jfree.data.xy.XYIntervalSeries;

public class PlatformJFreeChartUtils {
	public static void addToXYIntervalSeries(XYIntervalSeries series, double x, double xLow, double xHigh, double value) {
		if(value>=0) {
			series.add(x, xLow, xHigh, value, 0, value);
		} else {
			series.add(x, xLow, xHigh, value, value, 0);
		}
	}
}

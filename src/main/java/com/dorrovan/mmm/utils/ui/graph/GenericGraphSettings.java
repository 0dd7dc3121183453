/*
 * Default y-axis bounds and tick spacing, saved for each graph.
 */
package com.dorrovan.mmm.utils.ui.graph;

public class GenericGraphSettings {
	public float highRange=1000;
	public float lowRange=0;
	public float graphTick=1;
}

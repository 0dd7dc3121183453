/*
 * A single-method contract for graphs that set themselves up through initGraph.
 */
package com.dorrovan.mmm.utils.ui.graph;

public interface GenericGraphInterface {
	void initGraph();
}

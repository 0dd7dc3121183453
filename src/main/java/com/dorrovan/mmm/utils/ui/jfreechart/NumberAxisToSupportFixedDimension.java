/*
 * A JFreeChart number axis whose reserved space can be pinned. After the standard NumberAxis
 * calculation, a positive fixed dimension replaces the computed size on the edge where the axis
 * sits. The axis then takes exactly that width or height whatever its labels need.
 */
package com.dorrovan.mmm.utils.ui.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.ui.RectangleEdge;

public class NumberAxisToSupportFixedDimension extends NumberAxis{

    public NumberAxisToSupportFixedDimension() {
        super();
    }

    public NumberAxisToSupportFixedDimension(String label) {
        super(label);
    }

    @Override
    public AxisSpace reserveSpace(Graphics2D g2, Plot plot, Rectangle2D plotArea, RectangleEdge edge, AxisSpace space) {
        AxisSpace axisSpace = super.reserveSpace(g2, plot, plotArea, edge, space);

        if(axisSpace != null){
            // getFixedDimension defaults to 0, which leaves the computed space untouched; only the
            // side matching edge is overwritten, and the other sides keep super's values.
            double fixedDim = getFixedDimension();
            if (fixedDim > 0) {
                if (edge == RectangleEdge.TOP) {
                    axisSpace.setTop(fixedDim);
                }
                else if (edge == RectangleEdge.BOTTOM) {
                    axisSpace.setBottom(fixedDim);
                }
                else if (edge == RectangleEdge.LEFT) {
                    axisSpace.setLeft(fixedDim);
                }
                else if (edge == RectangleEdge.RIGHT) {
                    axisSpace.setRight(fixedDim);
                }
            }
        }

        return axisSpace;
    }
}

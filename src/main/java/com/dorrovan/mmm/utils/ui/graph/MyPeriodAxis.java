package com.dorrovan.mmm.utils.ui.graph;

import org.jfree.chart.axis.PeriodAxis;
import org.jfree.data.time.RegularTimePeriod;

/**
 * The period axis of the graphs, from the first period to the last.
 */
public class MyPeriodAxis extends PeriodAxis {

    public MyPeriodAxis(String label, RegularTimePeriod first, RegularTimePeriod last) {
        // Only passes the label and the range on. All the behaviour is PeriodAxis's.
        super(label, first, last);
    }
}

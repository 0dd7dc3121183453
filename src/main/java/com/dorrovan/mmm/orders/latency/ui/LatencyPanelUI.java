package com.dorrovan.mmm.orders.latency.ui;

import com.dorrovan.mmm.orders.latency.LatencyTester;

/**
 * The latency test panel: holds the platform's latency tester.
 */
public class LatencyPanelUI {

    /**
     * One tester for the whole process, made when this class first loads.
     */
    private static final LatencyTester latencyTester = new LatencyTester();

    /**
     * Stops the running latency test, if any.
     */
    public static void stopLatencyTest() {
        latencyTester.stopLatencyTest();
    }
}

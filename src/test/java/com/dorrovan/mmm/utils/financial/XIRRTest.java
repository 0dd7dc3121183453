package com.dorrovan.mmm.utils.financial;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class XIRRTest {

    @Test
    public void irregularFlowsGiveTheRateWhereNpvIsZero() {
        // TestXIRR's flows (14/09/2008 .. 30/04/2010 as days); the rate, found by bisection
        // outside this code, is 0.04583744397...
        double[] values = {-100.15, 1.02, 1.07, 1.06, 1.09, 1.07, 1.10, 101.05};
        double[] dates = {0, 46, 138, 228, 320, 411, 504, 593};
        // 8 matches the length of both arrays. The 1e-9 tolerance checks about nine decimals of
        // the rate.
        assertEquals(0.0458374439717, XIRR.xirr(new XIRRData(8, 0.3, values, dates)), 1e-9);
    }
}

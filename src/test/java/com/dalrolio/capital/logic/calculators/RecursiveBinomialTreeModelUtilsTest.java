package com.dalrolio.capital.logic.calculators;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RecursiveBinomialTreeModelUtilsTest {

    @Test
    public void treeIsValuedFromItsRoot() {
        // S = K = 100, u = 1.1, d = 0.9, a = 1.05, so p = (1.05 - 0.9) / 0.2 = 0.75.
        // One step call: 0.75 * 10 / 1.05.
        assertEquals(0.75 * 10 / 1.05, RecursiveBinomialTreeModelUtils.calcCall(100, 100, 1.1, 0.9, 1.05, 1), 1e-9);
        // Two step American put: leaves 121, 99, 81 pay 0, 1, 19; node 110 holds 0.25 * 1 / 1.05,
        // node 90 is exercised early (10 > 0.75 * 1 + 0.25 * 19 over 1.05), root rolls both back.
        double up = 0.25 * 1 / 1.05;
        // The root rolls back about 0.2381 from node 110 and the exercised 10 from node 90.
        assertEquals((0.75 * up + 0.25 * 10) / 1.05, RecursiveBinomialTreeModelUtils.calcPut(100, 100, 1.1, 0.9, 1.05, 2), 1e-9);
    }
}

package com.dorrovan.mmm.api.gen.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SelectNetDriverTest {

    @Test
    public void addressPicksTheInterfaceHoldingItAndEmptyMeansDefault() throws Exception {
        assertTrue(SelectNetDriver.getInst("127.0.0.1").getNetworkInterface().isLoopback());
        assertSame(SelectNetDriver.getInst("127.0.0.1"), SelectNetDriver.getInst("127.0.0.1"));
        assertNull(SelectNetDriver.getInst("").getNetworkInterface());
        assertNull(SelectNetDriver.getInst(null).getNetworkInterface());
    }
}

/*
 * Checks that getStatusByCode matches status codes in the mixed case the feed sends, such as
 * "Halt" and "N_Zaraba".
 */
package com.dorrovan.mmm.api.itch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ITCHTradingStatusTest {

    @Test
    public void mixedCaseCodesAsTheFeedSendsThem() {
        assertEquals(ITCHTradingStatus.Halt, ITCHTradingStatus.getStatusByCode("Halt"));
        assertEquals(ITCHTradingStatus.N_Zaraba, ITCHTradingStatus.getStatusByCode("N_Zaraba"));
    }
}

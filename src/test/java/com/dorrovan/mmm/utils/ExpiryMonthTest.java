/*
 * Month numbers 1 to 12 map to their ExpiryMonth constants, and 0 and 13, just outside that range,
 * map to null.
 */
package com.dorrovan.mmm.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ExpiryMonthTest {

    @Test
    public void translatesMonthNumbersAndNothingElse() {
        assertEquals(ExpiryMonth.JAN, ExpiryMonth.translate(1));
        assertEquals(ExpiryMonth.SEP, ExpiryMonth.translate(9));
        assertEquals(ExpiryMonth.DEC, ExpiryMonth.translate(12));
        assertNull(ExpiryMonth.translate(0));
        assertNull(ExpiryMonth.translate(13));
    }
}

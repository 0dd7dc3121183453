/*
 * Checks zero and space padding to a width, and that numeric means one or more digits and nothing
 * else.
 */
package com.dalrolio.capital.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StringUtilsTest {

    @Test
    public void padsToFixedWidth() {
        assertEquals("00042", StringUtils.padWithZeros("42", 5));
        assertEquals("0000", StringUtils.addLeadingZeros("", 4));
        // A value longer than the width is returned whole, not cut.
        assertEquals("123456", StringUtils.padWithZeros("123456", 4));
        assertEquals("ab  ", StringUtils.padWithSpaces("ab", 4));
    }

    @Test
    public void numericMeansDigitsOnly() {
        assertTrue(StringUtils.isNumeric("0123"));
        assertFalse(StringUtils.isNumeric(""));
        assertFalse(StringUtils.isNumeric("12a"));
        // A sign is not a digit.
        assertFalse(StringUtils.isNumeric("-1"));
    }
}

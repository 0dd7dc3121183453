/*
 * Checks that 100000, which has six digits, encodes into five characters and that getVolume
 * decodes it back to 100000.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MXHSVParsingUtilsTest {

	@Test
	public void largeSizeEncodedForFiveDigitsReadsBackUnchanged() {
		String encoded = MXHSVParsingUtils.encodeSize(100000, 5);

		assertEquals(5, encoded.length());
		assertEquals(100000, MXHSVParsingUtils.getVolume(encoded));
	}
}

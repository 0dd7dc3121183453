package com.dorrovan.mmm.utils.userref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StandardUserRefGeneratorTest {

	@Test
	public void keysBelowTheReportedMaximumGiveDistinctReferences() {
		StandardUserRefGenerator generator = new StandardUserRefGenerator();
		// One fixed char, then the key in base 36; the first key that repeats key 0's reference is
		// 36 to the power of the digit count.
		long firstRepeatOfKeyZero = (long) Math.pow(36, generator.generate(0).length() - 1);
		assertEquals(generator.generate(0), generator.generate(firstRepeatOfKeyZero));

		// The reported maximum must stop before the first key that repeats a reference.
		assertTrue(generator.getMaxCombinations() <= firstRepeatOfKeyZero);
	}
}

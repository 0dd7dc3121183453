/*
 * Appends the current epoch milliseconds to the standard generator's reference and reports
 * Long.MAX_VALUE as its capacity.
 */
package com.dorrovan.mmm.utils.userref;

public class JPUserRefGenerator extends StandardUserRefGenerator {
    public static final long MAX_COMBINATIONS = Long.MAX_VALUE;

    @Override
    public long getMaxCombinations() {
        return MAX_COMBINATIONS;
    }

    @Override
    public String generate(long key) {
        return super.generate(key) + System.currentTimeMillis();
    }
}

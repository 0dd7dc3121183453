/*
 * Produces the standard base-36 reference, then appends today's date as ddMMyy and a number taken
 * from the millisecond clock.
 */
package com.dorrovan.mmm.utils.userref;

import com.dalrolio.capital.util.DateUtils;

@Deprecated
public class TTUserRefGenerator extends StandardUserRefGenerator{
    private static final int KEY_LENGTH = 16;
    /**
     * 36^16 is beyond the long range, so the cast yields Long.MAX_VALUE and the manager's counter
     * does not reach the wrap point.
     */
    private static final long MAX_COMBINATIONS = (long)Math.pow(NUM_OF_CHAR_POSSIBILITIESS, KEY_LENGTH);

    @Override
    public long getMaxCombinations() {
        return MAX_COMBINATIONS;
    }

    @Override
    public String generate(long key) {
        // The int cast binds before the %, so the truncated clock value can be negative and the
        // suffix ranges from -9999 to 9999.
        int rand = (int)System.currentTimeMillis() % 10000;
        return super.generate(key) + DateUtils.getTodayDate("ddMMyy") + rand;
    }
}

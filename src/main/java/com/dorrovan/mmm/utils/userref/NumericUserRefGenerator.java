package com.dorrovan.mmm.utils.userref;

import com.dorrovan.mmm.utils.GlobalProperties;

public class NumericUserRefGenerator extends AbstractUserRefGenerator {
    private final static char userRefApplicationUniqueChar = GlobalProperties.getInstance().getUserRefApplicationUniqueChar().charAt(0);
    private final static long NUM_OF_CHAR_POSSIBILITIES = 10;
    final public static long KEY_LENGTH = 8;
    private final static long MAX_COMBINATIONS = (long) Math.pow(NUM_OF_CHAR_POSSIBILITIES, KEY_LENGTH - 1);

    /**
     * Same layout as ETSUserRefGenerator, but in base 10: the unique char, then 7 decimal digits
     * of the key, least significant first. Example: key 42 gives the unique char followed by
     * "2400000". Only 10^7 distinct keys, so MAX_COMBINATIONS is 10^7.
     */
    @Override
    public String generate(long key) {
        long tempKey = key;
        final char[] chars = new char[(int) KEY_LENGTH];
        chars[0] = userRefApplicationUniqueChar;
        for (int index = 1; index < KEY_LENGTH; index++) {
            int charInt = (int) (tempKey % NUM_OF_CHAR_POSSIBILITIES);
            chars[index] = mappings[charInt];
            tempKey = tempKey / NUM_OF_CHAR_POSSIBILITIES;
        }

        return new String(chars);
    }

    @Override
    public long getMaxCombinations() {
        return MAX_COMBINATIONS;
    }

    final protected static char[] mappings = new char[(int) NUM_OF_CHAR_POSSIBILITIES];
    static {
        mappings[0] = '0';
        mappings[1] = '1';
        mappings[2] = '2';
        mappings[3] = '3';
        mappings[4] = '4';
        mappings[5] = '5';
        mappings[6] = '6';
        mappings[7] = '7';
        mappings[8] = '8';
        mappings[9] = '9';
    }
}

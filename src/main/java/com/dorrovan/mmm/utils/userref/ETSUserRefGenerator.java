/*
 * Turns a numeric key into a 12-character user reference: a configured application character
 * followed by 11 base-36 digits of the key, least significant first, taken from the mappings
 * table. The key alone decides the result; no state is kept between calls.
 */
package com.dorrovan.mmm.utils.userref;

import com.dorrovan.mmm.utils.GlobalProperties;

public class ETSUserRefGenerator extends AbstractUserRefGenerator {
    /**
     * Read once at class load; only the first character of the configured value is used.
     */
    private final static char userRefApplicationUniqueChar = GlobalProperties.getInstance().getUserRefApplicationUniqueChar().charAt(0);
    private final static long NUM_OF_CHAR_POSSIBILITIES = 36;
    private final static long KEY_LENGTH = 12;
    /**
     * 36^11: generate uses only 11 characters from the key, so only 36^11 keys give distinct
     * results.
     */
    private final static long MAX_COMBINATIONS = (long) Math.pow(NUM_OF_CHAR_POSSIBILITIES, KEY_LENGTH - 1);

    @Override
    public String generate(long key) {
        long tempKey = key;
        final char[] chars = new char[(int) KEY_LENGTH];
        chars[0] = userRefApplicationUniqueChar;
        // Example: key 37 gives 37 % 36 = 1 and then 1 % 36 = 1, so the output is the application
        // char, "11", then nine '0's. Digits above the eleventh are dropped. The key must be
        // non-negative, because a negative key gives a negative remainder, which lies outside
        // mappings.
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

    protected final static char[] mappings = new char[(int) NUM_OF_CHAR_POSSIBILITIES];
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
        mappings[10] = 'A';
        mappings[11] = 'B';
        mappings[12] = 'C';
        mappings[13] = 'D';
        mappings[14] = 'E';
        mappings[15] = 'F';
        mappings[16] = 'G';
        mappings[17] = 'H';
        mappings[18] = 'I';
        mappings[19] = 'J';
        mappings[20] = 'K';
        mappings[21] = 'L';
        mappings[22] = 'M';
        mappings[23] = 'N';
        mappings[24] = 'O';
        mappings[25] = 'P';
        mappings[26] = 'Q';
        mappings[27] = 'R';
        mappings[28] = 'S';
        mappings[29] = 'T';
        mappings[30] = 'U';
        mappings[31] = 'V';
        mappings[32] = 'W';
        mappings[33] = 'X';
        mappings[34] = 'Y';
        mappings[35] = 'Z';
    }
}

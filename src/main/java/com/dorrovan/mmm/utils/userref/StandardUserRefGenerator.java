/*
 * Encodes a numeric counter value as a fixed-length reference string. The string is a configured
 * leading character followed by KEY_LENGTH - 1 characters drawn from the digits 0-9 and the
 * letters A-Z, with the least significant digit first. getMaxCombinations reports how many
 * distinct values fit in those positions, and UserRefManager compares its counter against that
 * limit to decide when to wrap.
 */
package com.dorrovan.mmm.utils.userref;

import com.dorrovan.mmm.utils.GlobalProperties;

public class StandardUserRefGenerator extends AbstractUserRefGenerator {

    /**
     * Only the first character of the configured value is used. It is read once, when the class
     * loads.
     */
    private static final char userRefApplicationUniqueChar = GlobalProperties.getInstance().getUserRefApplicationUniqueChar().charAt(0);
    //10 digits + 26 letters
    protected static final long NUM_OF_CHAR_POSSIBILITIESS = 36;
    private static final long KEY_LENGTH = GlobalProperties.getInstance().getUserReferenceLength(); //length of string
    /**
     * Counts every combination of the KEY_LENGTH - 1 base-36 digits after the fixed first position;
     * e.g. length 4 gives 36^3 = 46,656.
     */
    private static final long MAX_COMBINATIONS = (long)Math.pow(NUM_OF_CHAR_POSSIBILITIESS, KEY_LENGTH - 1);

    /**
     * The index is the digit value, so 0-9 map to themselves and 10-35 map to A-Z.
     */
    protected static final char[] mappings = new char[(int) NUM_OF_CHAR_POSSIBILITIESS];
    static{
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

    @Override
    public String generate(long key) {
        long tempKey = key;
        char[] chars = new char[(int) KEY_LENGTH];
        chars[0] = userRefApplicationUniqueChar;
        // Digits are written least significant first. With KEY_LENGTH 4 and key 37: 37 % 36 = 1
        // gives '1', then 1 % 36 = 1 gives '1', then 0 gives '0', so the result is the prefix
        // followed by "110".
        for (int index = 1; index < KEY_LENGTH; index++) {
            int charInt = (int) (tempKey % NUM_OF_CHAR_POSSIBILITIESS); //modulu: get the remainder of the key divided by the number of possibilities, negative numbers not taken into account
            chars[index] = mappings[charInt];
            // Higher digits that do not fit are dropped, so keys of MAX_COMBINATIONS or more wrap;
            // 46,656 encodes like 0 when the length is 4.
            tempKey /= NUM_OF_CHAR_POSSIBILITIESS;

        }
        return new String(chars);
    }

    @Override
    public long getMaxCombinations() {
        return MAX_COMBINATIONS;
    }
}

package com.dorrovan.mmm.utils.userref;

import com.dorrovan.mmm.utils.GlobalProperties;

/**
 * Same layout as StandardUserRefGenerator but decimal only: unique char, then 12 decimal digits,
 * least significant first.
 */
public class XETSUserRefGenerator extends AbstractUserRefGenerator { //Yes, its duplicates, deal with it ¯\_(ツ)_/¯

    private static final char userRefApplicationUniqueChar = GlobalProperties.getInstance().getUserRefApplicationUniqueChar().charAt(0);
    /**
     * Base 10, so every char after the first is a digit.
     */
    private static final long NUM_OF_CHAR_POSSIBILITIES = 10; //first char is constant: ApplicationUniqueChar
    private static final long KEY_LENGTH = 13; //length of string
    /**
     * 10^12, as only 12 digits follow the fixed char; keys from 10^12 on would wrap, e.g.
     * 10^12 + 5 encodes like 5.
     */
    private static final long MAX_COMBINATIONS = (long)Math.pow(NUM_OF_CHAR_POSSIBILITIES, KEY_LENGTH - 1);

    protected static final char[] mappings = new char[(int) NUM_OF_CHAR_POSSIBILITIES];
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
    }

    @Override
    public String generate(long key) {
        long tempKey = key;
        char[] chars = new char[(int) KEY_LENGTH];
        chars[0] = userRefApplicationUniqueChar;
        for (int index = 1; index < KEY_LENGTH; index++) {
            int charInt = (int) (tempKey % NUM_OF_CHAR_POSSIBILITIES); //modulu: get the remainder of the key divided by the number of possibilities, 0-9 negative numbers not taken into account
            chars[index] = mappings[charInt];
            tempKey /= NUM_OF_CHAR_POSSIBILITIES;

        }
        return new String(chars);
    }

    @Override
    public long getMaxCombinations() {
        return MAX_COMBINATIONS;
    }
}

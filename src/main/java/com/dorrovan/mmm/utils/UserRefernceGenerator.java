package com.dorrovan.mmm.utils;

/**
 * Generates user reference strings by encoding a long key in base 36.
 * A reference is a String, prefixed with the application's unique character.
 */
@Deprecated
public class UserRefernceGenerator {
    public static final char userRefApplicationUniqueChar = GlobalProperties.getInstance().getUserRefApplicationUniqueChar().charAt(0);
    public static final long NUM_OF_CHAR_POSSIBILITIESS = 36L;
    private static final long KEY_LENGTH = GlobalProperties.getInstance().getUserReferenceLength();
    public static final long MAX_COMBINATIONS = (long) Math.pow(NUM_OF_CHAR_POSSIBILITIESS, KEY_LENGTH);
    private static final char[] mappings = new char[(int)NUM_OF_CHAR_POSSIBILITIESS];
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
    /**
     * Writes the application char at index 0, then the base-36 digits of the key least significant
     * first into the remaining KEY_LENGTH - 1 places. Digits beyond that length are dropped, so
     * keys equal modulo 36^(KEY_LENGTH-1) collide. A negative key yields a negative remainder and
     * indexes out of the mappings array.
     */
    public static String generate(long key) {//todo: maybe use strings proper for server:client, and not use such mapping of longs
        long tempKey = key;
        char[] chars = new char[((int) KEY_LENGTH)];
        chars[0] = userRefApplicationUniqueChar;
        for (int index = 1; index < KEY_LENGTH; index++) { //i=1, means that the first character is constant and not genreated
            // Example with KEY_LENGTH 4: key 37 gives remainders 1, 1, 0, so the result is prefix
            // + "110".
            int charInt = (int)(tempKey % NUM_OF_CHAR_POSSIBILITIESS);
            chars[index] = mappings[charInt];
            tempKey = tempKey / NUM_OF_CHAR_POSSIBILITIESS;
        }
        return new String(chars);

    }

    /**
     * Same least-significant-first encoding over all keyLength places with no prefix; key 37 with
     * length 3 gives "110".
     */
    public static String generateWithoutPrefix(long key, int keyLength) {//encodes the key without the application's unique prefix character
        long tempKey = key;
        char[] chars = new char[keyLength];
        for (int index = 0; index < keyLength; index++) {
            int charInt = (int)(tempKey % NUM_OF_CHAR_POSSIBILITIESS);
            chars[index] = mappings[charInt];
            tempKey = tempKey / NUM_OF_CHAR_POSSIBILITIESS;
        }
        return new String(chars);

    }
}

/*
 * Turns a counter into a fixed-length, zero-padded base-36 string, with the most significant
 * character first. Digits use 0-9, then upper-case A-Z. The lookup table is filled once when the
 * class loads, and generate is the only entry point.
 */
package com.dorrovan.mmm.api.sivron.oms.oe.socket.orders;

public class SivronOrdersCounterEncoder {

	private static final int NUM_OF_CHAR_POSSIBILITIESS = 36;
	/**
	 * Index i holds the character for digit value i: 0-9 map to '0'-'9' and 10-35 map to 'A'-'Z'.
	 */
	private final static byte[] mappings = new byte[NUM_OF_CHAR_POSSIBILITIESS];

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
	 * Fills from the last position backwards with key mod 36, dividing after each step. Values of
	 * 36^keyLength or more lose their high digits: with length 4, 1679617 yields 0001. A negative
	 * key gives a negative remainder and an out-of-range table index.
	 */
	public static byte[] generate(long key, long keyLength) {
		long tempKey = key;
		int length = (int) keyLength;
		int charInt;
		byte[] chars = new byte[length];
		for (int index = 0; index < length; index++) {
			charInt = (int) (tempKey % NUM_OF_CHAR_POSSIBILITIESS);
			chars[length - index - 1] = mappings[charInt];
			tempKey /= NUM_OF_CHAR_POSSIBILITIESS;
		}
		return chars;
	}
}

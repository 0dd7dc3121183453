/*
 * Three quote types with static checks that accept null. isPink treats null as pink, while isBlue
 * and isPurple return false for null.
 */
package com.dorrovan.mmm.modules.tradableMarketMaker;

public enum SwapNotesQuoteType {

	pink, blue, purple;
	
	public static boolean isPink(SwapNotesQuoteType quoteType) {
		return (quoteType == null || quoteType == pink);
	}

	public static boolean isBlue(SwapNotesQuoteType quoteType) {
		return (quoteType == blue);
	}

	public static boolean isPurple(SwapNotesQuoteType quoteType) {
		return (quoteType == purple);
	}
	
}

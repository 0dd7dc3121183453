/*
 * Maps market trading statuses to Hebrew display names and single-character codes. translate looks
 * a code byte up in a 256-slot table filled with all six statuses.
 */
package com.dalrolio.capital.model.enums;

public enum TradingStatus {

	Traded("פעיל", 'A'), NotTraded("לא פעיל", 'N'), TradingBreak("הפסקה", 'S'), TemporaryTradingBreak(
			"הפסקה קצ", 'H'), TradingBreakPreTrade("ט.פ", 'R'), Suspension("השעיה", 'P');

	private final String hebrewName;
	public final char sivronChar;

	private TradingStatus(final String hebrewName, final char sivronChar) {
		this.hebrewName = hebrewName;
		this.sivronChar = sivronChar;
	}

	@Override
	public String toString() {
		return hebrewName;
	}

	private final static TradingStatus[] phaseMappings = new TradingStatus[256];

	static {
		phaseMappings['A'] = Traded;
		phaseMappings['N'] = NotTraded;
		phaseMappings['S'] = TradingBreak;
		phaseMappings['H'] = TemporaryTradingBreak;
		phaseMappings['R'] = TradingBreakPreTrade;
		phaseMappings['P'] = Suspension;

	}

	/**
	 * An unmapped code returns null. A byte above 0x7F is negative and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static TradingStatus translate(final byte k300Byte) {
		return phaseMappings[k300Byte];
	}

}

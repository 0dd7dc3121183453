/*
 * Turns a future symbol like FABCH4 into F:ABC\H14; unmatched input gives null.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MEFFToIDSymbolConverter implements PositionServerSymbolConverter {

	/**
	 * The greedy name backs off one letter so the month letter can match.
	 */
	private static final Pattern futureSymbolPattern = Pattern.compile("^F([A-Z]+)([A-Z])(\\d)$");

	@Override
	public String getMappedSymbol(String symbol) {
		Matcher matcher = futureSymbolPattern.matcher(symbol);
		if (matcher.matches()) {
			String futName = matcher.group(1);
			char futureMonthChar = matcher.group(2).charAt(0);
			// The digit is read as 2010 to 2019, so 4 gives 2014 and year % 100 gives 14.
			int year = 2010 + Integer.parseInt(matcher.group(3));
			return "F:" + futName + "\\" + futureMonthChar + (year % 100);
		}
		return null;
	}

}

/*
 * Turns a future symbol like F:ABC\H14 into FABCH4, keeping only the last year digit; unmatched
 * input gives null.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDToMEFFSymbolConverter implements PositionServerSymbolConverter {

	private static final Pattern futureSymbolPattern = Pattern.compile("^F:([A-Z]+)\\\\([A-Z])(\\d{2})$");

	@Override
	public String getMappedSymbol(String symbol) {
		Matcher matcher = futureSymbolPattern.matcher(symbol);
		if (matcher.matches()) {
			String futName = matcher.group(1);
			char futureMonthChar = matcher.group(2).charAt(0);
			// 2000 + 14 = 2014 and 2014 % 10 = 4, so the decade is lost.
			int year = 2000 + Integer.parseInt(matcher.group(3));
			return "F" + futName + futureMonthChar + (year % 10);
		}
		return null;
	}

}

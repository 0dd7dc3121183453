/*
 * Rewrites an option symbol made of a prefix, C or P, a month, a four-digit year and a strike into
 * the prefix, a backslash, a month code, the last year digit and the strike over ten with .00;
 * unmatched input gives null.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TTToIDSymbolConverter implements PositionServerSymbolConverter {
	
	/**
	 * The reluctant prefix takes the shortest split that still matches, so XYC03201485000 splits
	 * as XY, C, 03, 2014 and 85000.
	 */
	private static final Pattern optionSymbolPattern = Pattern.compile("^([A-Z ]{1,4}?)([CP])(\\d{2})(\\d{4})(\\d+)$");

	@Override
	public String getMappedSymbol(String symbol) {
		Matcher matcher = optionSymbolPattern.matcher(symbol);
		if (matcher.matches()) {
			String prefix = matcher.group(1);
			String callOrPut = matcher.group(2);
			int monthInd = Integer.parseInt(matcher.group(3));
			int year = Integer.parseInt(matcher.group(4));
			String strikeStr = matcher.group(5);
			
			char monthChar;
			if (callOrPut.equals("C")) {
				monthChar = EurexMonthCodes.CallExpiryMonths.translate(monthInd);
			} else {
				monthChar = EurexMonthCodes.PutExpiryMonths.translate(monthInd);  
			}
			// That example yields XY\, the call letter for month 3, then 4 and 8500.00; integer
			// division drops the strike's last digit.
			return prefix + "\\" + monthChar + (year % 10) + (Integer.parseInt(strikeStr) / 10) + ".00";
		}
		return null;
	}
	
}

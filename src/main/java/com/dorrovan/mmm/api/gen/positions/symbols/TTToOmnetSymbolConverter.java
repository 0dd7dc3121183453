/*
 * Expands compact symbols into spaced ones: the option ABH14_C0500 becomes C AB, the month number
 * for H, /14 and 500, and the future ABH14 becomes F AB, the month number, /14. The month number
 * comes from EurexMonthCodes.FutureExpiryMonths, options are tried first, and unmatched input
 * gives null.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TTToOmnetSymbolConverter implements PositionServerSymbolConverter {

	private static final Pattern futureSymbolPattern = Pattern.compile("^([A-Z ]{2})([A-Z])(\\d{2})$");
	/**
	 * Only this pattern allows an underscore and strike, so a symbol can match at most one of the
	 * two.
	 */
	private static final Pattern optionSymbolPattern = Pattern.compile("^([A-Z ]{2})([A-Z])(\\d{2})_([CP])(\\d+)$");
	
	@Override
	public String getMappedSymbol(String symbol) {
		Matcher matcher = optionSymbolPattern.matcher(symbol);
		if (matcher.matches()) {
			String prefix = matcher.group(1);
			char futureMonthChar = matcher.group(2).charAt(0);
			int year = Integer.parseInt(matcher.group(3));
			String callOrPut = matcher.group(4);
			String strikeStr = matcher.group(5);
			
			int monthId = EurexMonthCodes.FutureExpiryMonths.translate(futureMonthChar).index;
			// The year and strike go through parseInt, so a strike of 0500 prints as 500 and a
			// year of 05 as 5.
			return callOrPut + " " + prefix + " " + monthId + "/" + year + " " + Integer.parseInt(strikeStr);		
		} else {
			matcher = futureSymbolPattern.matcher(symbol);
			if (matcher.matches()) {
				String prefix = matcher.group(1);
				char futureMonthChar = matcher.group(2).charAt(0);
				int year = Integer.parseInt(matcher.group(3));
				
				int monthId = EurexMonthCodes.FutureExpiryMonths.translate(futureMonthChar).index;
				return "F " + prefix + " " + monthId + "/" + year;
			}
		}
		return null;
	}

}

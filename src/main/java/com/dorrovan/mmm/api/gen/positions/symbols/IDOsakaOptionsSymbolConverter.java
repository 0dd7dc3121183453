/*
 * Rewrites an option symbol holding a month code and a one-digit year into one with a two-digit
 * year, the same code and a zero-padded day from DateUtils.getDayInMonth, keeping the tail; other
 * input gives null.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.utils.ExpiryMonth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDOsakaOptionsSymbolConverter implements PositionServerSymbolConverter {

	/**
	 * Each doubled backslash pair in the pattern matches one literal backslash in the symbol.
	 */
	private static final Pattern oldOptionSymbolPattern = Pattern.compile("O:NK225\\\\([A-Z])([0-9])\\\\(.*)");
	
	@Override
	public String getMappedSymbol(String symbol) {
		Matcher matcher = oldOptionSymbolPattern.matcher(symbol);
		if (matcher.matches()) {
			char monthCode = matcher.group(1).charAt(0);
			// Call and put codes go through separate tables; only the month index is used, and the
			// code letter is copied out unchanged.
			ExpiryMonth expiryMonth = EurexMonthCodes.isCallMonthCode(monthCode) 
					? EurexMonthCodes.CallExpiryMonths.translate(monthCode) : EurexMonthCodes.PutExpiryMonths.translate(monthCode);
			String yearStr = matcher.group(2);
			// Digit 4 gives 2014, written back as 14; digits 0 to 9 always give two digits.
			int year = 2010 + Integer.parseInt(yearStr);
			int dayInMonth = DateUtils.getDayInMonth(5, 2, year, expiryMonth.index);
			return "O:NK225\\" + (year % 2000) + monthCode + (dayInMonth < 10 ? "0" + dayInMonth : dayInMonth) 
					+ "\\" + matcher.group(3);
		}
		return null;
	}
	
}

/*
 * Builds the fixed-width forms that TAIEXEMDIToIDConverter reads. It takes the month letter and
 * two-digit year from fixed positions in F:TXF and O:TX symbols, then writes a two-digit month,
 * the year with 20 in front and an eight-digit strike. Other prefixes give null.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;

public class TAIEXIDToEMDIConverter implements PositionServerSymbolConverter {

	@Override
	public String getMappedSymbol(String symbol) {
		if (symbol.startsWith("F:TXF")) {
			// Index 5 holds the backslash, so F:TXF\H14 yields the letter H and the year 2014.
			char monthChar = symbol.charAt(6);
			String yearStr = "20" + symbol.substring(7, 9);
			int monthIndex = EurexMonthCodes.FutureExpiryMonths.translate(monthChar).index;
			return "FTX" + StringUtils.padWithZeros(String.valueOf(monthIndex ), 2) + yearStr;
		}
		
		if (symbol.startsWith("O:TX")) {
			char monthChar  = symbol.charAt(6);
			boolean isCall = EurexMonthCodes.isCallMonthCode(monthChar);
			int monthIndex = isCall ? EurexMonthCodes.CallExpiryMonths.translate(monthChar).index : EurexMonthCodes.PutExpiryMonths.translate(monthChar).index;
			String yearStr = "20" + symbol.substring(7, 9);
			// The strike digits are scaled by ten to match EMDI's eight-digit padded strike.
			int strikeEnd = 10;
			// The scan stops at the first non-digit, so O:TXO\C14\8500.0 reads 8500 and drops any
			// fraction, then stores 00085000.
			while (strikeEnd < symbol.length() && Character.isDigit(symbol.charAt(strikeEnd))) {
				strikeEnd++;
			}
			int strike = Integer.parseInt(symbol.substring(10, strikeEnd)) * 10;
			// Index 4 holds O for a standard option; any other character is a week digit.
			boolean isWeekly = symbol.charAt(4) != 'O';
			String symbolStr = "OTX" + 
					(isCall ? "C" : "P") + 
					StringUtils.padWithZeros(String.valueOf(monthIndex), 2) + 
					yearStr + 
					StringUtils.padWithZeros(String.valueOf(strike), 8);
			
			if (isWeekly) {
				char weekIndex = symbol.charAt(4);
				// This reverses the shift TAIEXEMDIToIDConverter applies, turning 4 into 3 and 5
				// into 4 before W and the digit are appended.
				if (weekIndex == '4') {
					weekIndex = '3';
				} else if (weekIndex == '5') {
					weekIndex = '4';
				}
				return (symbolStr + "W" + weekIndex);
			} else {
				return symbolStr;
			}
		}
		
		return null;
	}

}

/*
 * Reads fixed-width futures (FTX, month, year) and options (OTX, C or P, month, year, an
 * eight-digit strike, an optional week digit) and builds backslash-separated symbols; other
 * prefixes give null.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;

public class TAIEXEMDIToIDConverter implements PositionServerSymbolConverter {

	@Override
	public String getMappedSymbol(String symbol) {
		if (symbol.startsWith("FTX")) {
			int monthIndex = Integer.parseInt(symbol.substring(3, 5));
			String yearStr = symbol.substring(5, 9);
			// FTX032014 gives F:TXF\ plus the future letter for month 3, then 14.
			return "F:TXF\\" + 
					EurexMonthCodes.FutureExpiryMonths.translate(monthIndex) + 
					yearStr.substring(2);
		}
		
		if (symbol.startsWith("OTX")) {
			boolean isCall = (symbol.charAt(3) == 'C');
			int monthIndex = Integer.parseInt(symbol.substring(4, 6));
			char monthChar = isCall ? EurexMonthCodes.CallExpiryMonths.translate(monthIndex) : EurexMonthCodes.PutExpiryMonths.translate(monthIndex);
			String yearStr = symbol.substring(6, 10);
			int strike = Integer.parseInt(symbol.substring(10, 18));
			// Index 18 is never read; the week digit at index 19 shifts up one, with 3 becoming 4
			// and 4 becoming 5.
			boolean isWeekly = symbol.length() > 19;
			char weeklyStr = isWeekly ? symbol.charAt(19) : ' ';
			if (weeklyStr == '3') {
				weeklyStr = '4';
			} else if (weeklyStr == '4') {
				weeklyStr = '5';
			}
			
			return "O:TX" + 
					(isWeekly ? weeklyStr : "O") + 
					"\\" + 
					monthChar + 
					yearStr.substring(2) +
					"\\" + 
					(strike / 10)  + ".0";
		}
		
		return null;
	}

}

/*
 * Compacts spaced symbols: an option C AB 3/14 0500 becomes the prefix AB, a month letter from
 * BloombergMonthsMapping, the year, an underscore, C or P and the strike, and a future F AB 3/14
 * drops the underscore part. The option pattern is tried first, and unmatched input gives null.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.model.symbology.BloombergMonthsMapping;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OmnetToTTSymbolConverter implements PositionServerSymbolConverter {

	private static final Pattern optionSymbolPattern = Pattern.compile("^([CP]) ([A-Z ]{2}) (\\d{1,2})\\/(\\d{2}) (\\d+)$");
	private static final Pattern futureSymbolPattern = Pattern.compile("^F ([A-Z ]{2}) (\\d{1,2})\\/(\\d{2})$");

	@Override
	public String getMappedSymbol(String symbol) {
		Matcher matcher = optionSymbolPattern.matcher(symbol);
		if (matcher.matches()) {
			String callOrPut = matcher.group(1);
			String prefix = matcher.group(2);
			int monthId = Integer.parseInt(matcher.group(3));
			// parseInt drops leading zeros, so a year of 05 is written as 5.
			int year = Integer.parseInt(matcher.group(4));
			String strikeStr = matcher.group(5);
			
			char monthChar = BloombergMonthsMapping.translate(Month.fromId(monthId));
			// The strike goes through parseInt too, so 0500 is written as 500, giving AB, the
			// letter, 14 and _C500.
			return prefix + monthChar + year + "_" + callOrPut + Integer.parseInt(strikeStr); 
			
		} else {
			matcher = futureSymbolPattern.matcher(symbol);
			if (matcher.matches()) {
				String prefix = matcher.group(1);
				int monthId = Integer.parseInt(matcher.group(2));
				int year = Integer.parseInt(matcher.group(3));

				char monthChar = BloombergMonthsMapping.translate(Month.fromId(monthId));
				return prefix + monthChar + year;
			}
		}
		return null;
	}

}

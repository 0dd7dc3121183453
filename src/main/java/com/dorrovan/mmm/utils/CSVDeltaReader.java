/*
 * Loads volatilities from a fixed-column text file into the Strike objects of an OptionsMarket.
 * Each line carries a base-asset code, a month, a strike and a value. The value is divided by 100
 * and set on the strike that matches the market's base asset and strike group. The StrikeGroup
 * overloads wrap the group in a temporary TA25 market and reuse the same parser. The no-path
 * overloads take the file name from GlobalProperties.
 */
package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;

public class CSVDeltaReader {

	/**
	 * Parsing keeps four significant digits with HALF_UP rounding: "12.345" becomes 12.35.
	 */
	public static final MathContext       mathContext = new MathContext(4);
	
	public static void readFromFile(StrikeGroup strikeGroup) {
		readFromFile(strikeGroup, GlobalProperties.getInstance().getDeltaFileName());
	}
		
	/**
	 * Unlike the overload it calls, this one also wraps NumberFormatException and other runtime
	 * exceptions as warning PlatformExceptions.
	 */
	public static void readFromFile(OptionsMarket optionsMarket) {
		try {
			readFromFile(optionsMarket, GlobalProperties.getInstance().getDeltaFileName());
		} catch (Exception e) {
			throw new PlatformException(e.getMessage(), ExceptionSeverity.warning, e);
		}
	}

	/**
	 * IOExceptions are rethrown as PlatformException. A malformed number throws NumberFormatException to the caller.
	 */
	public static void readFromFile(OptionsMarket optionsMarket, final String fileLocation) {

		String line;
		try {
			File file = new File(fileLocation);

			BufferedReader bufRdr = new BufferedReader(new FileReader(file));
			BaseAsset baseAsset = optionsMarket.getBaseAsset();
			// Lines are matched against this id; reading stops at end of file or at the first line
			// shorter than six characters.
			int baseAssetCode = baseAsset.getPegasusId();

			/*
			 * it's will be faster with the end index... so we compare the parsed
			 * value to be bigger than 6
			 */
			while ((((line = bufRdr.readLine()) != null)) && (line.length() >= 6)) {

				// Column layout: 0–1 asset code, 3–5 month, 7–10 strike, 14 to end value.
				String lineBaseAssetCodeStr = line.substring(0, 2).trim();
				int lineBaseAssetCode = Integer.parseInt(lineBaseAssetCodeStr);

				if (lineBaseAssetCode != baseAssetCode){
					continue;
				}

				String month = line.substring(3, 6);
				month = fixMonthIfNeeded(month);
				
				StrikeGroup strikeGroup = optionsMarket.getStrikeGroup(month);
					if (strikeGroup == null){
						continue;
					}
				
					/*
					 * the strike price is between index 7 to 11
					 */
					
					int strike = (new Integer(line.substring(7,11)));

					/*
					 * the calls delta is between index 14 to end of line
					 */

					String val = line.substring(14, line.length());
					BigDecimal decimal = new BigDecimal(val, mathContext);
					// The value is a percentage: "25.5" gives 0.255.
					float volotility = decimal.divide(new BigDecimal(100)).floatValue();
					
					if (optionsMarket.getBaseAsset() == TABaseAsset.DOLLAR){
						// Dollar strikes are scaled down: 4150 in the file becomes 415.
						strike /= 10;
					}

					Strike theStrike = strikeGroup.getStrike(strike);
					if (theStrike != null){
						theStrike.setVolatility(volotility);
						continue;
					}
					
					// Falls back to ten times the strike, so a file value of 415 can match a group
					// keyed as 4150.
					theStrike = strikeGroup.getStrike(strike * 10);
					if (theStrike != null){
						theStrike.setVolatility(volotility);					
					}
				}
			
			bufRdr.close();
		} catch (IOException e) {
			throw new PlatformException(e.getMessage(), ExceptionSeverity.warning, e);
		}
	}
	
	/**
	 * fix the month name if needed because of incorrect month spelling
	 * @param month - 3 letters data 
	 * @return maybe corrected month
	 */
	private static String fixMonthIfNeeded(String month) {
		
		// A two-letter month such as "AP " is trimmed before mapping; "JU" is matched
		// case-sensitively, while the other two ignore case.
		month = month.trim();
		
		if (month.equalsIgnoreCase("AP")) {
			return "APR";
		}
		
		if (month.equalsIgnoreCase("MA")) {
			return "MAY";
		}
		
		if (month.equals("JU")) {
			return "JUN";
		}
		
		return month;
	}

	public static void readFromFile(StrikeGroup strikeGroup, final String fileLocation) {

		// The market has no further data beyond the base asset, just enough for readFromFile to
		// find the group by month.
		OptionsMarket market = new OptionsMarket(TABaseAsset.TA25, null, null);
		market.addStrikeGroup(0, strikeGroup);
		readFromFile(market, fileLocation);
	}

}

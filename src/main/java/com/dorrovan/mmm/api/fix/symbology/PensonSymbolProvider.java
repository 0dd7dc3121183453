/*
 * getSymbol assembles an option symbol from the base asset's option prefix and four private
 * helpers reading the option's month settings and strike, passes stocks through
 * getBloombergSymbol, and returns null for anything else; no ID source is reported.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

import quickfix.field.IDSource;

/**
 * Option symbols have the format:
 * [bbg option prefix][call/put month code][2-digit expiration day][2-digit expiration year]B[strike * 100, zero padded to 6]#
 * 
 * Stocks use their Bloomberg symbol.
 */
public class PensonSymbolProvider implements SymbolProvider {

	public String getSymbol(Tradable tradable) {

		if (tradable.isOption()) {
			StockOptionTradableIdentifier option =
					((StockOption) tradable).getTradableIdentifier();
			return option.getBaseAsset().getBloombergOptPrefix()
					+ getMonthChar(option.isCallOption(), option.getMonthSettings().getMonth())
					+ getExpirationDayOfMonth(option.getMonthSettings().getExpirationDate())
					+ getExpirationYear(option.getMonthSettings().getExpirationDate())
					+ "B"
					+ getStrike(option.getStrike())
					+ "#";
		} else if (tradable.isStock()) {
			return tradable.getBloombergSymbol();
		}
		return null;
	}

	public IDSource getSymbolSource() {
		return null;
	}

	/**
	 * Declared ahead of the static block, so it is already assigned when the block configures it;
	 * at most one fraction digit, no grouping, and ROOT symbols keep a dot as separator whatever
	 * the default locale.
	 */
	private static final NumberFormat strikeNF = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));

	static {
		strikeNF.setMaximumFractionDigits(1);
		strikeNF.setMinimumFractionDigits(0);
		strikeNF.setGroupingUsed(false);
	}

	private String getStrike(float strike) {
		// Scales to hundredths before formatting: 42.5 gives 4250, while 12.345 keeps one decimal
		// as 1234.5, before padding.
		return StringUtils.padWithZeros(strikeNF.format(strike * 100f), 6);
	}

	private String getExpirationDayOfMonth(Date expirationDate) {
		return StringUtils.padWithZeros(
				String.valueOf(new DateTime(expirationDate).getDayOfMonth()), 2);
	}

	private String getExpirationYear(Date expirationDate) {
		String fullYear = String.valueOf(new DateTime(expirationDate).getYear());
		int length = fullYear.length();
		// Takes the last two characters of the year text, e.g. 2014 gives 14 and 2009 gives 09.
		return fullYear.substring(length - 2, length);
	}

	private char getMonthChar(boolean callOption, String month) {
		// Picks the call or put code table by callOption and translates the id of the Month parsed
		// from the month-settings text through it.
		return callOption ? EurexMonthCodes.CallExpiryMonths.translate(Month.fromString(month)
				.getId()) : EurexMonthCodes.PutExpiryMonths.translate(Month.fromString(month)
				.getId());
	}
}

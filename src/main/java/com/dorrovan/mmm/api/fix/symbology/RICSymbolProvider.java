/*
 * Produces instrument codes by tradable kind: stocks use getReutersSymbol, options and futures are
 * built from static per-base-asset tables plus a month code and one-digit year, multi-leg spreads
 * join one future code per leg with hyphens, and anything else falls back to getBloombergSymbol.
 * The tables and three strike formatters are static and filled once by the static block at class
 * initialisation, before any getSymbol call. The ID source is the RIC_CODE constant.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.FormatUtils;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.symbology.BloombergMonthsMapping;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

import quickfix.field.IDSource;

public class RICSymbolProvider implements SymbolProvider {

	/**
	 * Option code parts for one base asset: root, suffix after the dot, factor applied to the
	 * strike before formatting, and the formatter that renders it.
	 */
	private static class OptionData {

		String symbol;
		String exchangeSymbol;
		float multiplier;
		NumberFormat strikeFormatter;

		private OptionData(String symbol, String exchangeSymbol,
				float multiplier, NumberFormat strikeFormatter) {
			super();

			this.symbol = symbol;
			this.exchangeSymbol = exchangeSymbol;
			this.multiplier = multiplier;
			this.strikeFormatter = strikeFormatter;
		}
	}

	/**
	 * Future root for one base asset; useSymbolForSpreadFarLegs decides whether legs after the
	 * first in a spread repeat the root.
	 */
	private static class FutureData {

		String symbol;
		boolean useSymbolForSpreadFarLegs;

		private FutureData(String symbol, boolean useSymbolForSpreadFarLegs) {
			super();

			this.symbol = symbol;
			this.useSymbolForSpreadFarLegs = useSymbolForSpreadFarLegs;
		}
	}

	/**
	 * Keyed by base asset and filled only in the static block; a lookup miss returns null, so
	 * getSymbol throws NullPointerException for an option, future or spread whose base asset has
	 * no entry.
	 */
	private static Map<BaseAsset, OptionData> optionMapping =
			new HashMap<BaseAsset, OptionData>();
	private static Map<BaseAsset, FutureData> futureMapping =
			new HashMap<BaseAsset, FutureData>();

	/**
	 * Shared by the four option entries that use it, so changing its settings alters all of them
	 * at once.
	 */
	private static final NumberFormat strikeFormatter = FormatUtils.createNumberFormat(1, 10, 0, 3, false);
	private static final NumberFormat strikeFormatterOslo = FormatUtils.createNumberFormat(6, 6, 0, 0, false);
	private static final NumberFormat strikeFormatterRound = FormatUtils.createNumberFormat(3, 10, 0, 0, false);

	static {
		((DecimalFormat) strikeFormatter).setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));

		// e.g. an option on DAX with strike 7000 and multiplier 10 yields GDAX, then 70000 as
		// rendered by strikeFormatter, the call or put month letter, the year digit and .EX.
		optionMapping.put(TABaseAsset.DAX, new OptionData("GDAX", "EX", 10, strikeFormatter));
		futureMapping.put(TABaseAsset.DAX, new FutureData("FDX", true));

		futureMapping.put(TABaseAsset.TECDAX, new FutureData("FTDX", true));

		optionMapping.put(TABaseAsset.SMI, new OptionData("GSMI", "EX", 1, strikeFormatter));
		futureMapping.put(TABaseAsset.SMI, new FutureData("FSMI", true));

		futureMapping.put(TABaseAsset.FTSE, new FutureData("FFI", true));

		optionMapping.put(TABaseAsset.FTSEMIB, new OptionData("FTMIB", "MI", 0.1f, strikeFormatter));
		futureMapping.put(TABaseAsset.FTSEMIB, new FutureData("IFS", true));

		futureMapping.put(TABaseAsset.FTSEMIBMINI, new FutureData("IFM", true));

		futureMapping.put(TABaseAsset.AEX, new FutureData("AEX", true));

		futureMapping.put(TABaseAsset.CAC, new FutureData("FCE", true));

		optionMapping.put(TABaseAsset.RDX, new OptionData("ORDX", "EX", 1, strikeFormatter));
		futureMapping.put(TABaseAsset.RDX, new FutureData("FRDX", true));

		// An empty root leaves the future code as just the month character and year digit.
		futureMapping.put(TABaseAsset.RDXMICEX, new FutureData("", true));
		futureMapping.put(TABaseAsset.RUBUSD_MICEX, new FutureData("", true));

		futureMapping.put(TABaseAsset.DAI, new FutureData("DCXGn", true));

		futureMapping.put(TABaseAsset.HEN3, new FutureData("HNKG_p2", true));
		futureMapping.put(TABaseAsset.BEI, new FutureData("BEIG2", true));
		futureMapping.put(TABaseAsset.RWE, new FutureData("RWEG2", true));
		futureMapping.put(TABaseAsset.BMW, new FutureData("BMWG", true));
		futureMapping.put(TABaseAsset.MUV2, new FutureData("MUVGN2", true));
		futureMapping.put(TABaseAsset.VOW3, new FutureData("VOWG_p2", true));

		futureMapping.put(TABaseAsset.BAS, new FutureData("BASF2", true));
		futureMapping.put(TABaseAsset.BAYN, new FutureData("BAYG", true));
		futureMapping.put(TABaseAsset.MRK, new FutureData("MRCG2", true));

		futureMapping.put(TABaseAsset.IBEX35, new FutureData("MFXI", true));
		futureMapping.put(TABaseAsset.IBEX35MINI, new FutureData("MFMI", true));

		futureMapping.put(TABaseAsset.SANDIV, new FutureData("S2SD", true));
		futureMapping.put(TABaseAsset.BBVADIV, new FutureData("B3BV", true));
		futureMapping.put(TABaseAsset.TEFDIV, new FutureData("T1NE", true));

		optionMapping.put(TABaseAsset.OBX, new OptionData("OBX", "OL", 100, strikeFormatterOslo));
		futureMapping.put(TABaseAsset.OBX, new FutureData("OBX", true));

		futureMapping.put(TABaseAsset.OMXS30, new FutureData("OMXS30", true));

		futureMapping.put(TABaseAsset.OMXH25, new FutureData("OMXH25", true));

		futureMapping.put(TABaseAsset.STOXXBANKS, new FutureData("FESB", true));

		futureMapping.put(TABaseAsset.MSCI_EUROPE_LIFFE, new FutureData("MPElf", true));
		futureMapping.put(TABaseAsset.MSCI_WORLD_LIFFE, new FutureData("MCNlf", true));
		futureMapping.put(TABaseAsset.MSCI_MINI_WORLD_LIFFEUS, new FutureData("MWL", true));

		futureMapping.put(TABaseAsset.EURIBOR, new FutureData("FEI", true));

		futureMapping.put(TABaseAsset.STERLING, new FutureData("FSS", true));
		futureMapping.put(TABaseAsset.GILTR, new FutureData("FLG", true));
		futureMapping.put(TABaseAsset.GILTH, new FutureData("H", true));
		futureMapping.put(TABaseAsset.GILTG, new FutureData("G", true));

		// The only entry with useSymbolForSpreadFarLegs false, so its spread legs after the first
		// carry no root.
		futureMapping.put(TABaseAsset.NIKKEI255_OSAKA, new FutureData("JNM", false));
		// Multiplier 0.01 scales the strike down before strikeFormatterRound renders it.
		optionMapping.put(TABaseAsset.NIKKEI255_OSAKA, new OptionData("JNI", "OS", 0.01f, strikeFormatterRound));

		// Runs after the entry above was created, but the map holds this same formatter object, so
		// NIKKEI255_OSAKA options still format with FLOOR rounding, rounding down any digits the
		// format cuts off.
		strikeFormatterRound.setRoundingMode(RoundingMode.FLOOR);
	}

	public String getSymbol(Tradable tradable) {

		if (tradable.isStock()) {
			return ((Stock) tradable).getReutersSymbol();

		} else if (tradable.isOption()) {
			StockOption option = (StockOption) tradable;

			OptionMonthSettings monthSettings =
					option.getStrikeGroup().getMonthSettings();
			OptionData optionData = optionMapping.get(option.getBaseAsset());
			// The month letter comes from separate call and put tables, so that letter carries the
			// call/put side; no C or P is appended.
			return optionData.symbol +
					optionData.strikeFormatter.format(option.getStrikeValue() *
							optionData.multiplier) +
					getOptionMonthChar(monthSettings, option.isCall()) +
					getYearChar(monthSettings) +
					"." + optionData.exchangeSymbol;
		} else if (tradable.isFuture()) {

			Future future = (Future) tradable;
			// e.g. root FDX, month letter m and expiry in 2015 give FDXm5.
			return futureMapping.get(future.getBaseAsset()).symbol +
					getFutureMonthChar(future.getMonthSettings()) +
					getYearChar(future.getMonthSettings());
		} else if (tradable.isMultiLeg()) {
			MultiLeg multiLeg = (MultiLeg) tradable;
			FutureData futureData = futureMapping.get(multiLeg.getBaseAsset());
			String baseAssetSymbol = futureData.symbol;

			// first marks the leading leg so a hyphen goes only between legs; an empty
			// month-settings list yields an empty string.
			boolean first = true;
			StringBuilder ret = new StringBuilder();

			// With the flag set every leg repeats the root, e.g. FDXm5-FDXn5; without it only the
			// first does, e.g. JNMm5-n5, with legs in month-settings order.
			if (futureData.useSymbolForSpreadFarLegs) {
				for (MonthSettingsImpl monthSettings : multiLeg.getMonthSettings()) {
					if (!first) {
						ret.append("-");

					} else {
						first = false;
					}
					ret.append(baseAssetSymbol + getFutureMonthChar(monthSettings) +
							getYearChar(monthSettings));
				}

			} else {
				for (MonthSettingsImpl monthSettings : multiLeg.getMonthSettings()) {
					if (!first) {
						ret.append("-" + getFutureMonthChar(monthSettings) +
								getYearChar(monthSettings));

					} else {
						ret.append(baseAssetSymbol + getFutureMonthChar(monthSettings) +
								getYearChar(monthSettings));
						first = false;
					}
				}
			}
			return ret.toString();
		}
		// Tradables of any other kind fall back to getBloombergSymbol.
		return tradable.getBloombergSymbol();
	}

	/**
	 * Public and static, so callable without an instance; maps the month text through
	 * Month.fromString and BloombergMonthsMapping.
	 */
	public static char getFutureMonthChar(OptionMonthSettings monthSettings) {
		Month month = Month.fromString(monthSettings.getMonth());
		return BloombergMonthsMapping.translate(month);
	}

	public static char getOptionMonthChar(OptionMonthSettings monthSettings,
			boolean isCall) {
		Month month = Month.fromString(monthSettings.getMonth());
		return isCall ? EurexMonthCodes.CallExpiryMonths.translate(month.getId()) :
				EurexMonthCodes.PutExpiryMonths.translate(month.getId());
	}

	/**
	 * Keeps only the last digit of the expiry year, so 2015 and 2025 both give 5.
	 */
	public static String getYearChar(OptionMonthSettings monthSettings) {
		int year = new DateTime(monthSettings.getExpirationDate()).getYear();
		int yearLastDigit = year % 10;
		return String.valueOf(yearLastDigit);
	}

	public IDSource getSymbolSource() {
		return QuickFixConstants.RIC_CODE;
	}
}

/*
 * Builds dotted option and future symbols from a per-asset extension that the static block
 * attaches to six TABaseAsset constants. getSymbol picks the future or option root, adds a month
 * character and two-digit year through getMonthYear, and for options also a C/P prefix and scaled
 * strike; other tradables get null and no ID source is given.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExtImpl;
import com.dorrovan.mmm.model.symbology.BloombergSymbolGenerator;

import org.joda.time.DateTime;

import quickfix.field.IDSource;

public class CQGSymbolProvider implements SymbolProvider {

	/**
	 * Holds one base asset's future root, option root and strike factor, stored in
	 * TABaseAsset.cqgExt; the fields are final, so an entry never changes once built.
	 */
	private static class CQGBaseAssetExt extends BaseAssetExtImpl {

		public final String futureSymbol;
		public final String optionSymbol;
		public final int strikeMultiplier;

		/**
		 * Defaults the strike multiplier to 1.
		 */
		private CQGBaseAssetExt(String futureSymbol, String optionSymbol) {
			this(futureSymbol, optionSymbol, 1);
		}

		public CQGBaseAssetExt(String futureSymbol, String optionSymbol,
				int strikeMultiplier) {
			super(false, false, false, false);

			this.futureSymbol = futureSymbol;
			this.optionSymbol = optionSymbol;
			this.strikeMultiplier = strikeMultiplier;
		}
	}

	static {
		// getSymbol reads cqgExt through a cast, so a base asset without a CQGBaseAssetExt fails
		// there with a ClassCastException or, when the field is null, a NullPointerException.
		TABaseAsset.DAX.cqgExt = new CQGBaseAssetExt("DD", "DC");
		TABaseAsset.ESX.cqgExt = new CQGBaseAssetExt("DSX", "DSX");
		TABaseAsset.MINISP.cqgExt = new CQGBaseAssetExt("EP", "EP", 10);
		TABaseAsset.FTSE.cqgExt = new CQGBaseAssetExt("QFA", "QXE");
		TABaseAsset.CAC.cqgExt = new CQGBaseAssetExt("PIL", "PXA");
		TABaseAsset.SMI.cqgExt = new CQGBaseAssetExt("SW", "AA");
	}

	@Override
	public String getSymbol(Tradable tradable) {

		if (tradable.isOption()) {
			StockOptionTradableIdentifier option =
					((StockOption) tradable).getTradableIdentifier();
			CQGBaseAssetExt cqgExt =
					(CQGBaseAssetExt) ((TABaseAsset) option.getBaseAsset()).cqgExt;
			String symbol = cqgExt.optionSymbol;
			// The int cast binds to getStrike alone, so the strike is truncated before scaling,
			// and * runs before the string +: strike 1350.75 with multiplier 10 appends 13500.
			return (option.isCallOption() ? "C" : "P") + ".US." + symbol +
					getMonthYear(option.getMonthSettings()) +
					(int) option.getStrike() * cqgExt.strikeMultiplier;

		} else if (tradable.isFuture()) {
			Future future = (Future) tradable;
			String symbol =
					((CQGBaseAssetExt) ((TABaseAsset) future.getBaseAsset()).cqgExt).futureSymbol;
			// e.g. future root DD, month character m and expiry in 2015 give F.US.DDm15.
			return "F.US." + symbol + getMonthYear(future.getMonthSettings());
		}

		// Tradables that are neither options nor futures get no symbol.
		return null;
	}

	@Override
	public IDSource getSymbolSource() {
		return null;
	}

	private String getMonthYear(OptionMonthSettings monthSettings) {
		return BloombergSymbolGenerator.getMonthChar(monthSettings) + getYearChar(monthSettings);
	}

	private String getYearChar(OptionMonthSettings monthSettings) {
		// Keeps the last two year digits, zero-padded: 2009 gives 09 and 2015 gives 15.
		int year = new DateTime(monthSettings.getExpirationDate()).getYear() % 100;
		return year < 10 ? "0" + year : String.valueOf(year);
	}
}

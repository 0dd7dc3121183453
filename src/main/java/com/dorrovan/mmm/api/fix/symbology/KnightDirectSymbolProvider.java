/*
 * Builds plain-text symbols from the leading word of an id: a stock's id up to its first space, or
 * for options that prefix of the underlying stock id plus expiry, C or P and strike.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;

import quickfix.field.IDSource;

public class KnightDirectSymbolProvider implements SymbolProvider {

	@Override
	public String getSymbol(Tradable tradable) {
		if (tradable.isStock()) {
			// Requires a space in the id; without one indexOf returns -1 and substring throws.
			return tradable.getId().substring(0, tradable.getId().indexOf(" "));

		} else if (tradable.isOption()) {
			StockOptionTradableIdentifier option =
					((StockOption) tradable).getInstrumentIdentifier();
			String stockSymbol =
					option.getBaseAsset().getUnderlyingStockId().substring(0,
							option.getBaseAsset().getUnderlyingStockId().indexOf(" "));
			// The expiry Date and float strike are appended through their toString forms, so no
			// fixed date pattern or width applies.
			return stockSymbol + " " + option.getMonthSettings().getExpirationDate() + " " +
					(option.isCallOption() ? "C" : "P") + option.getStrike();
		}
		return null;
	}

	@Override
	public IDSource getSymbolSource() {
		return null;
	}
}

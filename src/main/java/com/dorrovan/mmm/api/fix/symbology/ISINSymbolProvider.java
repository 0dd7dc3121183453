/*
 * Uses a stock's ISIN as its symbol, tagged with the ISIN_CODE ID source; a non-stock tradable
 * returns null, while the source stays ISIN_CODE.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.fix.QuickFixConstants;

import quickfix.field.IDSource;

public class ISINSymbolProvider implements SymbolProvider {

	public String getSymbol(Tradable tradable) {
		return tradable.isStock() ? ((Stock) tradable).getIsin() : null;
	}

	public IDSource getSymbolSource() {
		return QuickFixConstants.ISIN_CODE;
	}

}

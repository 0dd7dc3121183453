/*
 * Synthetic contract that records which of its legs were treated as deep when it was last priced.
 */
package com.dorrovan.mmm.modules.pcp.management.contracts;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;

public class DeepOptionsSyntheticContract extends SyntheticContract {
	/**
	 * A true flag means that leg is priced at its BS value and gets no order.
	 */
	public boolean isBuyDeep;
	public boolean isSellDeep;
	
	public DeepOptionsSyntheticContract(Strike strike,
			StockOption optionToBuy, StockOption optionToSell, int id,
			String abbreviation,
			ContractTradingManagerWithDeepOptions assetTradingManager) {
		super(strike, optionToBuy, optionToSell, id, abbreviation, assetTradingManager);
	}
}

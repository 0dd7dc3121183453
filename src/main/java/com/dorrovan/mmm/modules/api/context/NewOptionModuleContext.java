/*
 * Module context for the options of one base asset. It inherits all connection-backed lookups and
 * resolves its market through the markets manager's options market for the stored base asset.
 */
package com.dorrovan.mmm.modules.api.context;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;

public class NewOptionModuleContext extends NewAbstractModuleContext<StockOption> {

	private final BaseAsset baseAsset;

	public NewOptionModuleContext(TheOnlyTradingConnection tradingBinding, Account account, BaseAsset baseAsset) {
		super(tradingBinding, account);
		this.baseAsset = baseAsset;
	}

	public BaseAsset getBaseAsset() {
		return this.baseAsset;
	}

	@Override
	public OptionsMarket getMarket() {
		return getMarketsManager().getOptionsMarket(this.baseAsset);
	}

}

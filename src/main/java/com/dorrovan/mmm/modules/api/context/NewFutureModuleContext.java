/*
 * Module context for the futures of one base asset. Everything but the market comes from the base
 * class, and getMarket asks the connection's markets manager for the future market of that base
 * asset.
 */
package com.dorrovan.mmm.modules.api.context;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;

public class NewFutureModuleContext extends NewAbstractModuleContext<Future> {

	private final BaseAsset baseAsset;

	public NewFutureModuleContext(TheOnlyTradingConnection tradingBinding, Account account, BaseAsset baseAsset) {
		super(tradingBinding, account);
		this.baseAsset = baseAsset;
	}

	@Override
	public FutureMarket getMarket() {
		return getMarketsManager().getFutureMarket(this.baseAsset);
	}

	public BaseAsset getBaseAsset() {
		return this.baseAsset;
	}

}

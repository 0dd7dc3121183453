/*
 * Module context for stocks that adds no state of its own and takes the single stock market from
 * the connection's markets manager.
 */
package com.dorrovan.mmm.modules.api.context;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.model.markets.StockMarket;

public class NewStockModuleContext extends NewAbstractModuleContext<Stock> {

	public NewStockModuleContext(TheOnlyTradingConnection tradingBinding, Account account) {
		super(tradingBinding, account);
	}

	@Override
	public StockMarket getMarket() {
		return getMarketsManager().getStockMarket();
	}

}

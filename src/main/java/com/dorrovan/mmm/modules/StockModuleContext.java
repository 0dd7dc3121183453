/*
 * Stock module context built on the shared account connection. Its market is the connection's
 * stock market, and its OMS account and feed handler accessors return null.
 */
package com.dorrovan.mmm.modules;

import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.api.AccountConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.markets.StockMarket;

@Deprecated
public class StockModuleContext extends AbstractModuleContext<Stock>
{

	public StockModuleContext(AccountConnection accountConnection)
	{
		super(accountConnection);
	}

	@Override
	public StockMarket getMarket()
	{
		return accountConnection.getStockMarket();
	}

	@Override
	public OMSAccount getOMSAccount()
	{
		return null;
	}

	@Override
	public FeedHandler getFeedHandler()
	{
		return null;
	}
}

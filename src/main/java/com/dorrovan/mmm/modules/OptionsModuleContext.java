/*
 * Module context for the stock options of one base asset, built on the shared account connection.
 * The options market is looked up through the connection for that asset, while the OMS account and
 * feed handler accessors return null.
 */
package com.dorrovan.mmm.modules;

import com.dalrolio.capital.model.entity.StockOption;
import com.dorrovan.mmm.api.AccountConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;

@Deprecated
public class OptionsModuleContext extends AbstractModuleContext<StockOption>
{
	private final BaseAsset baseAsset;

	public OptionsModuleContext(AccountConnection accountConnection, BaseAsset baseAsset)
	{
		super(accountConnection);
		this.baseAsset = baseAsset;
	}

	@Override
	public OptionsMarket getMarket()
	{
		// Looked up from the connection on every call rather than cached, using the base asset
		// fixed at construction.
		return accountConnection.getOptionsMarket(baseAsset);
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

	public BaseAsset getBaseAsset()
	{
		return baseAsset;
	}
}

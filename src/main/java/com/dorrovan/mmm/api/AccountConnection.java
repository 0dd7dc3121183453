/*
 * Per-account view of a trading connection: it gives access to the account, its markets, the order
 * registry that receives order and deal events, and the executors used to send or delete orders.
 */
package com.dorrovan.mmm.api;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.orders.RealOrdersExecutor;

/**
 *
 * this can be the gateway to the outer world (or a cache, history, sim account etc) 
 *
 */
@Deprecated
public interface AccountConnection {
    
	
	public StockMarket getStockMarket();
	
	public TradingConnection getTradingConnection();

	public OptionsMarket getOptionsMarket(BaseAsset asset);

	public Account getAccount();
	
	public OrderRegistry getOrderRegistry();

	public RealOrdersExecutor getExecutor();

	public OrdersExecutor getOrdersExecutor();

	public void saveSelfManagedPositionToDB();

	/**
	 * Called for each account by the trading connection's connected(), after the module manager
	 * has been told.
	 */
	void connected();
		
}

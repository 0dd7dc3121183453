/*
 * Per-exchange access contract. Each method takes the exchange whose feed handler, orders
 * executor, order registry, OMS account, OMS, markets manager or indices are wanted.
 * getAllOMSAccounts returns the accounts across exchanges.
 */
package com.dorrovan.mmm.modules.api.context.exchange;

import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;

import java.util.Collection;

public interface ExchangeModuleContextIfc {

	public FeedHandler getFeedHandler(Exchange exchange);

	public OrdersExecutor getOrdersExecutor(Exchange exchange);

	public OrderRegistry getOrderRegistry(Exchange exchange);

	public OMSAccount getOMSAccount(Exchange exchange);

	public OMS getOMS(Exchange exchange);

	public MarketsManager getMarketsManager(Exchange exchange);

	public IndexesAndWeights getIndexesAndWeights(Exchange exchange);
	
	/**
	 * Takes no exchange. In the implementations shown it returns every OMS account the shared
	 * resolver has mapped.
	 */
	public Collection<OMSAccount> getAllOMSAccounts();

}

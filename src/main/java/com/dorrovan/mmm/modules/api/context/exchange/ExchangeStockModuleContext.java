/*
 * Adapts the stock module context to a setup where feed handlers, OMS instances, accounts, order
 * executors and order registries are kept per Exchange. Each exchange-keyed accessor forwards to
 * the shared ExchangeBasedModuleContext, either directly or through the feed handler it returns
 * for that exchange. The overridden no-argument accessors, other than getAllOMSAccounts, only
 * report a PlatformException through the PlatformEnvironment handler and return null. Child
 * contexts built here reuse the same ExchangeBasedModuleContext, so a whole tree of contexts
 * resolves resources against one per-exchange source.
 */
package com.dorrovan.mmm.modules.api.context.exchange;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.Collection;

public class ExchangeStockModuleContext extends NewStockModuleContext implements ExchangeModuleContextIfc {

	/**
	 * Handed unchanged to every child context built by the create methods below, so parent and
	 * children see the same per-exchange lookups.
	 */
	protected ExchangeBasedModuleContext exchangeBasedModuleContext;

	public ExchangeStockModuleContext(TheOnlyTradingConnection connection, Account localAccount, ExchangeBasedModuleContext exchangeBasedModuleContext) {
		super(connection, localAccount);
		this.exchangeBasedModuleContext = exchangeBasedModuleContext;
	}
	
	/**
	 * Callers must name an exchange; the error goes to the platform handler instead of being
	 * thrown, so a caller that carries on receives null.
	 */
	@Override
	public Account getAccount() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getAccount(Exchange)"));
		return null;
	}
	
	/**
	 * Derived from the OMS account for the exchange, not from the local account given to the
	 * constructor; if that lookup yields null, the call throws NullPointerException.
	 */
	public Account getAccount(Exchange exchange) {
		return exchangeBasedModuleContext.getOMSAccount(exchange).getAccount();
	}
	
	@Override
	public FeedHandler getFeedHandler() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getFeedHandler(Exchange)"));
		return null;
	}
	
	@Override
	public FeedHandler getFeedHandler(Exchange exchange) {
		return exchangeBasedModuleContext.getFeedHandler(exchange); 
	}
	
	@Override
	public OMS getOMS() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getOMS(Exchange)"));
		return null;
	}
	
	@Override
	public OMS getOMS(Exchange exchange) {
		return exchangeBasedModuleContext.getOMS(exchange);
	}
	
	@Override
	public MarketsManager getMarketsManager() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getMarketsManager(Exchange)"));
		return null;
	}
	
	/**
	 * Goes through getFeedHandler(exchange), so the markets manager always belongs to the feed
	 * handler chosen for that exchange.
	 */
	@Override
	public MarketsManager getMarketsManager(Exchange exchange) {
		return getFeedHandler(exchange).getMarketsManager();
	}
	
	@Override
	public StockMarket getMarket() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getMarket(Exchange)"));
		return null;
	}
	
	/**
	 * Chains exchange to feed handler to markets manager to stock market with no null checks, so a
	 * null at any step surfaces as NullPointerException.
	 */
	public StockMarket getMarket(Exchange exchange) {
		return getMarketsManager(exchange).getStockMarket();
	}
	
	@Override
	public IndexesAndWeights getIndexesAndWeights() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getIndexesAndWeights(Exchange)"));
		return null;
	}
	
	@Override
	public IndexesAndWeights getIndexesAndWeights(Exchange exchange) {
		// Read from the exchange's feed handler, like the markets manager, so both views come from
		// the same source.
		return getFeedHandler(exchange).getIndicesAndWeights();
	}
	
	@Override
	public OrdersExecutor getOrdersExecutor() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getOrdersExecutor(Exchange)"));
		return null;
	}
	
	@Override
	public OrdersExecutor getOrdersExecutor(Exchange exchange) {
		return exchangeBasedModuleContext.getOrdersExecutor(exchange);
	}	

	@Override
	public OMSAccount getOMSAccount() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getOMSAccount(Exchange)"));
		return null;
	}	
	
	@Override
	public OMSAccount getOMSAccount(Exchange exchange) {
		return exchangeBasedModuleContext.getOMSAccount(exchange);
	}
	
	@Override
	public OrderRegistry getOrderRegistry() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getOrderRegistry(Exchange)"));
		return null;
	}
	
	@Override
	public OrderRegistry getOrderRegistry(Exchange exchange) {
		return exchangeBasedModuleContext.getOrderRegistry(exchange);
	}
	
	/**
	 * Needs no exchange because it returns the collection held by the shared context, which is why
	 * it is the one no-argument accessor here that does not report an error.
	 */
	@Override
	public Collection<OMSAccount> getAllOMSAccounts() {
		return exchangeBasedModuleContext.getAllOMSAccounts();	
	}
	

	// ***************************************************************************
	// * Creation methods overridden so child contexts stay exchange based      *
	// ***************************************************************************
	@Override
	public ExchangeStockModuleContext createStockModuleCTX() {
		// Passes null as the local account because accounts in this context family come from
		// getAccount(Exchange), which ignores the local account.
		return new ExchangeStockModuleContext(getTradingConnection(), null, exchangeBasedModuleContext);
	}

	@Override
	public ExchangeOptionModuleContext createOptionModuleCTX(BaseAsset baseAsset) {
		// The option and future children take the same shared per-exchange context plus the base
		// asset, and likewise get no local account.
		return new ExchangeOptionModuleContext(getTradingConnection(), null, baseAsset, exchangeBasedModuleContext);
	}

	@Override
	public ExchangeFutureModuleContext createFutureModuleCTX(BaseAsset baseAsset) {
		return new ExchangeFutureModuleContext(getTradingConnection(), null, baseAsset, exchangeBasedModuleContext);
	}

}

/*
 * Future module context for one base asset whose feed, OMS, account and market are chosen per
 * exchange. Each exchange-free accessor inherited from the base context is replaced by one that
 * reports a PlatformException through the platform environment's handler and returns null. The
 * exchange-taking variants delegate to the shared ExchangeBasedModuleContext. Markets and indices
 * come from the feed handler chosen for the exchange, not from the connection. Contexts built by
 * the create methods reuse the same resolver, so they all see one set of cached per-exchange maps.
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
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.api.context.NewFutureModuleContext;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.Collection;

public class ExchangeFutureModuleContext extends NewFutureModuleContext implements ExchangeModuleContextIfc {

	/**
	 * Shared with every context built by the create methods below; it owns the per-exchange
	 * caches.
	 */
	protected ExchangeBasedModuleContext exchangeBasedModuleContext;

	public ExchangeFutureModuleContext(TheOnlyTradingConnection tradingBinding, Account account, BaseAsset baseAsset, ExchangeBasedModuleContext exchangeBasedModuleContext) {
		super(tradingBinding, account, baseAsset);
		this.exchangeBasedModuleContext = exchangeBasedModuleContext;
	}
	
	/**
	 * The account depends on the exchange, so this getter only reports misuse and yields null.
	 * Whether the report also throws is up to handleException.
	 */
	@Override
	public Account getAccount() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getAccount(Exchange)"));
		return null;
	}

	/**
	 * The account is taken from the OMS account resolved for the exchange, not from the account
	 * given to the constructor.
	 */
	public Account getAccount(Exchange exchange) {
		return this.exchangeBasedModuleContext.getOMSAccount(exchange).getAccount();
	}


	@Override
	public FeedHandler getFeedHandler() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getFeedHandler(Exchange)"));
		return null;
	}

	@Override
	public FeedHandler getFeedHandler(Exchange exchange) {
		return this.exchangeBasedModuleContext.getFeedHandler(exchange);
	}

	
	@Override
	public OMS getOMS() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getOMS(Exchange)"));
		return null;
	}

	@Override
	public OMS getOMS(Exchange exchange) {
		return this.exchangeBasedModuleContext.getOMS(exchange);
	}

	
	@Override
	public MarketsManager getMarketsManager() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getMarketsManager(Exchange)"));
		return null;
	}
	
	@Override
	public MarketsManager getMarketsManager(Exchange exchange) {
		// An exchange with no mapped feed handler makes getFeedHandler return null, and the
		// dereference then throws NullPointerException.
		return this.getFeedHandler(exchange).getMarketsManager();
	}
	
	/**
	 * A market needs an exchange here, since it is taken from that exchange's markets manager.
	 */
	@Override
	public FutureMarket getMarket() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getMarket(Exchange)"));
		return null;
	}
	
	public FutureMarket getMarket(Exchange exchange) {
		// Chains exchange to feed handler to markets manager, then looks up the future market for
		// this context's base asset.
		return this.getMarketsManager(exchange).getFutureMarket(this.getBaseAsset());
	}
	
	@Override
	public IndexesAndWeights getIndexesAndWeights() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getIndexesAndWeights(Exchange)"));
		return null;
	}

	@Override
	public IndexesAndWeights getIndexesAndWeights(Exchange exchange) {
		// Indices also come from the exchange's feed handler, with the same null case as
		// getMarketsManager(Exchange).
		return this.getFeedHandler(exchange).getIndicesAndWeights();
	}
	
	
	@Override
	public OrdersExecutor getOrdersExecutor() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getOrdersExecutor(Exchange)"));
		return null;
	}
	
	@Override
	public OrdersExecutor getOrdersExecutor(Exchange exchange) {
		return this.exchangeBasedModuleContext.getOrdersExecutor(exchange);
	}


	/**
	 * The base getOrdersExecutor and getOrderRegistry would reach this method; both are overridden
	 * here, so neither does.
	 */
	@Override
	public OMSAccount getOMSAccount() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getOMSAccount(Exchange)"));
		return null;
	}

	@Override
	public OMSAccount getOMSAccount(Exchange exchange) {
		return this.exchangeBasedModuleContext.getOMSAccount(exchange);
	}
	

	@Override
	public OrderRegistry getOrderRegistry() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getOrderRegistry(Exchange)"));
		return null;
	}

	@Override
	public OrderRegistry getOrderRegistry(Exchange exchange) {
		return this.exchangeBasedModuleContext.getOrderRegistry(exchange);
	}


	@Override
	public Collection<OMSAccount> getAllOMSAccounts() {
		// Covers every OMS account the shared resolver has mapped for any exchange, not only those
		// trading futures.
		return this.exchangeBasedModuleContext.getAllOMSAccounts();
	}

	@Override
	public ExchangeStockModuleContext createStockModuleCTX() {
		// Passes null as the account because the new context reads accounts per exchange through
		// the shared resolver, and its getAccount() is replaced anyway.
		return new ExchangeStockModuleContext(this.getTradingConnection(), null, this.exchangeBasedModuleContext);
	}

	@Override
	public ExchangeOptionModuleContext createOptionModuleCTX(BaseAsset baseAsset) {
		return new ExchangeOptionModuleContext(this.getTradingConnection(), null, baseAsset, exchangeBasedModuleContext);
	}

	@Override
	public ExchangeFutureModuleContext createFutureModuleCTX(BaseAsset baseAsset) {
		// Builds a fresh future context for another base asset that still uses this context's
		// shared resolver.
		return new ExchangeFutureModuleContext(this.getTradingConnection(), null, baseAsset, exchangeBasedModuleContext);
	}
	
}

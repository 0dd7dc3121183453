/*
 * Option module context for one base asset that picks its feed, OMS, account and options market
 * per exchange. It mirrors the future variant: the exchange-free accessors report a
 * PlatformException through the platform environment's handler and return null. The exchange
 * variants delegate to a shared ExchangeBasedModuleContext or read from the exchange's feed
 * handler. Options markets are looked up in the markets manager of the feed handler chosen for the
 * exchange. Sibling contexts created here share that same resolver and its caches.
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
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.modules.api.context.NewOptionModuleContext;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.Collection;

public class ExchangeOptionModuleContext extends NewOptionModuleContext implements ExchangeModuleContextIfc {

	/**
	 * Resolver shared with every sibling context built below; all per-exchange caching lives in
	 * it.
	 */
	protected ExchangeBasedModuleContext exchangeBasedModuleContext;

	public ExchangeOptionModuleContext(TheOnlyTradingConnection tradingBinding, Account account, BaseAsset baseAsset, ExchangeBasedModuleContext exchangeBasedModuleContext) {
		super(tradingBinding, account, baseAsset);
		this.exchangeBasedModuleContext = exchangeBasedModuleContext;
	}
	
	/**
	 * With several exchanges there is no single account, so this getter only reports misuse and
	 * returns null.
	 */
	@Override
	public Account getAccount() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getAccount(Exchange)"));
		return null;
	}

	/**
	 * Resolves the OMS account for the exchange and takes its account; the constructor's account
	 * argument is not used here.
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
		// Lazily fills the resolver's feed map on a miss and returns null for an exchange with no
		// matching handler.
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
		// Uses the exchange's feed handler rather than the connection's markets manager. Exchanges
		// with no handler fail here with a NullPointerException.
		return this.getFeedHandler(exchange).getMarketsManager();
	}
	
	@Override
	public OptionsMarket getMarket() {
		// Without an exchange there is no markets manager to ask, so only misuse is reported.
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getMarket(Exchange)"));
		return null;
	}
	
	public OptionsMarket getMarket(Exchange exchange) {
		// Exchange leads to feed handler, then markets manager, then the options market for this
		// context's base asset.
		return this.getMarketsManager(exchange).getOptionsMarket(this.getBaseAsset());
	}
	
	@Override
	public IndexesAndWeights getIndexesAndWeights() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getIndexesAndWeights(Exchange)"));
		return null;
	}

	@Override
	public IndexesAndWeights getIndexesAndWeights(Exchange exchange) {
		// Reads index weights from the exchange's own feed handler.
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


	@Override
	public OMSAccount getOMSAccount() {
		// The base getOrdersExecutor and getOrderRegistry would route through this method; both
		// are overridden, so they never reach this null.
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getOMSAccount(Exchange)"));
		return null;
	}

	@Override
	public OMSAccount getOMSAccount(Exchange exchange) {
		// On a miss the resolver scans all OMS instances and fills both its OMS and account maps.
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
		// Returns the resolver's mapped accounts across all exchanges, filling them first if none
		// are cached.
		return this.exchangeBasedModuleContext.getAllOMSAccounts();
	}

	@Override
	public ExchangeStockModuleContext createStockModuleCTX() {
		// A null account is enough because the new context resolves accounts per exchange through
		// the same resolver.
		return new ExchangeStockModuleContext(this.getTradingConnection(), null, this.exchangeBasedModuleContext);
	}

	@Override
	public ExchangeOptionModuleContext createOptionModuleCTX(BaseAsset baseAsset) {
		// The new context may use a different base asset but keeps this connection and resolver.
		return new ExchangeOptionModuleContext(this.getTradingConnection(), null, baseAsset, exchangeBasedModuleContext);
	}

	@Override
	public ExchangeFutureModuleContext createFutureModuleCTX(BaseAsset baseAsset) {
		return new ExchangeFutureModuleContext(this.getTradingConnection(), null, baseAsset, exchangeBasedModuleContext);
	}
	
}

/*
 * Serves one trading connection and one account to a module as its context. Feed handler, OMS, OMS
 * list, markets and index lookups pass straight to the connection. The OMS account for the account
 * number is fetched from the connection's OMS on first need and kept, and both order execution and
 * the order registry go through it. Subclasses fix the tradable type and supply getMarket. The
 * factory methods build stock, option or future contexts over the same connection and account.
 */
package com.dorrovan.mmm.modules.api.context;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.AccountConnection;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;

public abstract class NewAbstractModuleContext<T extends Tradable> implements ModuleContext<T> {

	private final TheOnlyTradingConnection tradingConnection;
	private final Account account;
	/**
	 * Stays null until the first getOMSAccount call fills it.
	 */
	private OMSAccount omsAccount;

	public NewAbstractModuleContext(TheOnlyTradingConnection tradingConnection, Account account) {
		this.tradingConnection = tradingConnection;
		this.account = account;
	}

	public TheOnlyTradingConnection getTradingConnection() {
		return this.tradingConnection;
	}

	public Account getAccount() {
		return this.account;
	}

	@Override
	public OMSAccount getOMSAccount() {
		// The lookup runs only once, so an OMS change on the connection after the first call is
		// not seen here.
		if (this.omsAccount == null) {
			this.omsAccount = getOMS().getAccount(this.account.getAccountNumber());
		}
		return this.omsAccount;
	}

	@Override
	public FeedHandler getFeedHandler() {
		return this.tradingConnection.getFeedHandler();
	}

	@Override
	public OMS getOMS() {
		return this.tradingConnection.getOms();
	}

	/**
	 * Left empty, so a connect notification has no effect unless a subclass overrides it.
	 */
	@Override
	public void connected() {

	}

	public Header<OMS> getOmsList() {
		return this.tradingConnection.getOmsList();
	}

	public Header<FeedHandler> getFeedHandlers() {
		return this.tradingConnection.getFeedHandlers();
	}

	@Override
	public OrdersExecutor getOrdersExecutor() {
		// Goes through getOMSAccount, so the first call here may also trigger the account lookup.
		return this.getOMSAccount().getOrdersExecutor();
	}

	@Override
	public OrderRegistry getOrderRegistry() {
		return this.getOMSAccount().getOrderRegistry();
	}

	@Override
	public IndexesAndWeights getIndexesAndWeights() {
		return this.tradingConnection.getIndexesAndWeights();
	}

	@Override
	public MarketsManager getMarketsManager() {
		return this.tradingConnection.getMarketsManager();
	}

	@Override
	@Deprecated
	public AccountConnection getAccountConnection() {
		return null;
	}

	/**
	 * Each call builds a new context that shares this connection and account; nothing is cached.
	 */
	public NewStockModuleContext createStockModuleCTX() {
		return new NewStockModuleContext(this.tradingConnection, this.account);
	}

	public NewOptionModuleContext createOptionModuleCTX(BaseAsset baseAsset) {
		return new NewOptionModuleContext(this.tradingConnection, this.account, baseAsset);
	}

	public NewFutureModuleContext createFutureModuleCTX(BaseAsset baseAsset) {
		return new NewFutureModuleContext(this.tradingConnection, this.account, baseAsset);
	}

}

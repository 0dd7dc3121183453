/*
 * An option-module context that resolves feed handlers and OMS objects per tradable type through a
 * shared MultiMarketTradableTypeBasedModuleContext instead of holding one of each. The untyped
 * getFeedHandler and getOMS report a PlatformException to PlatformEnvironment and return null, so
 * only the typed overloads give usable results. The stock, option and future contexts it creates
 * all receive the same shared context, which keeps the handler maps and the composite markets
 * manager common to them. The connected() callback makes the shared context rebuild its feed map.
 */
package com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.api.context.NewFutureModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.TradableTypeBasedModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.TradableTypeOptionModuleContext;
import com.dorrovan.mmm.utils.PlatformEnvironment;

public class MultiMarketTradableTypeOptionModuleContext extends TradableTypeOptionModuleContext implements MultiMarketTradableTypeModuleContextIfc {

	/**
	 * Owned outside this class and shared with every context created from this one.
	 */
	private MultiMarketTradableTypeBasedModuleContext multiMarketTradableTypeBasedModuleContext;

	public MultiMarketTradableTypeOptionModuleContext(TheOnlyTradingConnection tradingConnection, Account account,
			BaseAsset baseAsset, TradableTypeBasedModuleContext tradableTypeBasedModuleContext,
			MultiMarketTradableTypeBasedModuleContext multiMarketTradableTypeBasedModuleContext) {
		super(tradingConnection, account, baseAsset, tradableTypeBasedModuleContext);
		this.multiMarketTradableTypeBasedModuleContext = multiMarketTradableTypeBasedModuleContext;
	}

	@Override
	public FeedHandler getFeedHandler() {
		// The error is handled rather than thrown, so the caller receives null.
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getFeedHandler(tradableType)"));
		return null;
	}

	@Override
	public FeedHandler getFeedHandler(TradableType tradableType) {
		// A type that has no matched handler yields null after the shared context has retried
		// once.
		return multiMarketTradableTypeBasedModuleContext.getFeedHandler(tradableType);
	}

	@Override
	public OMS getOMS() {
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use getOMS(tradableType)"));
		return null;
	}

	@Override
	public OMS getOMS(TradableType tradableType) {
		return multiMarketTradableTypeBasedModuleContext.getOMS(tradableType);
	}

	@Override
	public IndexesAndWeights getIndexesAndWeights() {
		// Index data is read from the stock feed handler even in an option context; a missing
		// stock handler leads to a call on null and a NullPointerException.
		return this.getFeedHandler(TradableType.stock).getIndicesAndWeights();
	}

	@Override
	public MarketsManager getMarketsManager() {
		// Returns the composite view, not an option-only manager, so market queries of any type
		// are answered by the registered managers.
		return this.multiMarketTradableTypeBasedModuleContext.getTradableTypeMarketsManager();
	}

	@Override
	public MultiMarketTradableTypeStockModuleContext createStockModuleCTX() {
		return new MultiMarketTradableTypeStockModuleContext(getTradingConnection(), getAccount(),
				this.tradableTypeBasedModuleContext, this.multiMarketTradableTypeBasedModuleContext);
	}

	@Override
	public MultiMarketTradableTypeOptionModuleContext createOptionModuleCTX(BaseAsset baseAsset) {
		// The base asset applies only to the new context; the shared context and account carry
		// over unchanged.
		return new MultiMarketTradableTypeOptionModuleContext(getTradingConnection(), getAccount(), baseAsset,
				this.tradableTypeBasedModuleContext, this.multiMarketTradableTypeBasedModuleContext);
	}

	@Override
	public NewFutureModuleContext createFutureModuleCTX(BaseAsset baseAsset) {
		return new MultiMarketTradableTypeFutureModuleContext(getTradingConnection(), getAccount(), baseAsset,
				this.tradableTypeBasedModuleContext, this.multiMarketTradableTypeBasedModuleContext);
	}

	@Override
	public void connected() {
		// Rebuilds only the feed map of the shared context; OMS entries are resolved lazily on
		// first lookup.
		this.multiMarketTradableTypeBasedModuleContext.initialize();
	}

}

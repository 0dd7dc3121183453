/*
 * Stock module context bound to the feed handler and OMS of the given types, requested by type
 * from the trading connection on first use and cached afterwards. Indexes and weights and the
 * markets manager are read from that feed handler, or are null when the connection has none of
 * that type. Its create methods hand the same types and the current account to the multi-feed
 * stock, options and futures contexts.
 */
package com.dorrovan.mmm.modules.api.context.multi;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.api.context.NewFutureModuleContext;
import com.dorrovan.mmm.modules.api.context.NewOptionModuleContext;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;

public class MultiFeedAndOMSStockModuleContext extends NewStockModuleContext {

	private FeedHandlerType feedHandlerType;
	private OMSType omsType;
	
	/**
	 * Null until a lookup returns an instance; if getFeedHandlerByType yields null, the connection
	 * is asked again on the next call.
	 */
	private FeedHandler feedHandler = null; 
	private OMS oms = null;
	
	public MultiFeedAndOMSStockModuleContext(TheOnlyTradingConnection connection, Account localAccount, FeedHandlerType feedHandlerType, OMSType omsType) {
		super(connection, localAccount);
		this.feedHandlerType = feedHandlerType;
		this.omsType = omsType;
	}
	
	@Override
	public FeedHandler getFeedHandler() {
		return getOrCreateFeedHandler();
	}

	@Override
	public IndexesAndWeights getIndexesAndWeights() {		
		// Null when no feed handler of the configured type is found; the second getFeedHandler
		// call reuses the cached instance.
		return (getFeedHandler() != null) ? getFeedHandler().getIndicesAndWeights() : null;
	}

	@Override
	public MarketsManager getMarketsManager() {
		return (getFeedHandler() != null) ? getFeedHandler().getMarketsManager() : null;
	}

	private FeedHandler getOrCreateFeedHandler() {
		if (feedHandler == null) {
			// Leaves the type match to the connection instead of scanning its feed handler list
			// here.
			feedHandler = getTradingConnection().getFeedHandlerByType(feedHandlerType);
		}
		return feedHandler;
	}

	@Override
	public OMS getOMS() {
		if (oms == null) {
			// Same lazy pattern as the feed handler: the connection is asked only while the field
			// is still null.
			oms = getTradingConnection().getOMSByType(omsType);
		}
		return oms;
	}

	// ***************************************************************************
	// * Child contexts keep this context's feed handler and OMS types          *
	// ***************************************************************************
	
	@Override
	public NewStockModuleContext createStockModuleCTX() {
		// Children get this context's account and the same two types, so a stock context nested
		// under another keeps the same feed and OMS selection.
		return new MultiFeedAndOMSStockModuleContext(getTradingConnection(), getAccount(), feedHandlerType, omsType);
	}
	@Override
	public NewOptionModuleContext createOptionModuleCTX(BaseAsset baseAsset) {
		return new MultiFeedAndOMSOptionsModuleContext(getTradingConnection(), getAccount(), baseAsset, feedHandlerType, omsType);
	}
	@Override
	public NewFutureModuleContext createFutureModuleCTX(BaseAsset baseAsset) {
		return new MultiFeedAndOMSFuturesModuleContext(getTradingConnection(), getAccount(), baseAsset, feedHandlerType, omsType);
	}

}

/*
 * Futures module context that binds to one feed handler and one OMS picked by type from the
 * trading connection's registered lists. Both are found lazily on first use and cached in fields;
 * while no match has been found, each call scans again. Indexes and weights and the markets
 * manager come from the chosen feed handler and fall back to null when none matches. The create
 * methods pass on the same types and the current account, so child contexts pick the same kinds of
 * feed handler and OMS.
 */
package com.dorrovan.mmm.modules.api.context.multi;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.util.header.Node;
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

public class MultiFeedAndOMSFuturesModuleContext extends NewFutureModuleContext {

	private FeedHandlerType feedHandlerType;
	private OMSType omsType;
	
	/**
	 * Lookup cache; null means nothing matched yet, so a type the connection lacks is searched for
	 * on every call.
	 */
	private FeedHandler feedHandler = null; 
	private OMS oms = null;
	
	public MultiFeedAndOMSFuturesModuleContext(TheOnlyTradingConnection connection, Account localAccount, BaseAsset baseAsset, FeedHandlerType feedHandlerType, OMSType omsType) {
		super(connection, localAccount, baseAsset);
		this.feedHandlerType = feedHandlerType;
		this.omsType = omsType;
	}

	@Override
	public FeedHandler getFeedHandler() {
		return getOrCreateFeedHandler();
	}	

	@Override
	public IndexesAndWeights getIndexesAndWeights() {
		// The first getFeedHandler call fills the cache when a match exists, so the second call in
		// the expression returns that instance without another scan.
		return (getFeedHandler() != null) ? getFeedHandler().getIndicesAndWeights() : null;
	}

	@Override
	public MarketsManager getMarketsManager() {
		return (getFeedHandler() != null) ? getFeedHandler().getMarketsManager() : null;
	}
	
	private FeedHandler getOrCreateFeedHandler() {
		if (feedHandler == null) {
			// Walks from the node after the list head until it meets a header node again and keeps
			// the first handler whose type equals feedHandlerType; later handlers of the same type
			// are ignored.
			for(Node<FeedHandler> n = getTradingConnection().getFeedHandlers().next(); n.isNotHeader(); n = n.next()) {
				if (n.value.getFeedHandlerType().equals(feedHandlerType)) {
					feedHandler = n.value;
					break;
				}
			}
		}
		return feedHandler;
	}
	
	@Override
	public OMS getOMS() {
		if (oms == null) {
			// The same first-match scan, run over the connection's OMS list and keyed on omsType.
			for(Node<OMS> n = getTradingConnection().getOmsList().next(); n.isNotHeader(); n = n.next()) {
				if (n.value.getOMSType().equals(omsType)) {
					oms = n.value;
					break;
				}
			}
		}
		return oms;
	}
	


	// ***************************************************************************
	// * Child contexts keep this context's feed handler and OMS types          *
	// ***************************************************************************
	
	@Override
	public NewStockModuleContext createStockModuleCTX() {
		// Uses getAccount() so the child shares this context's account as well as its feed handler
		// and OMS types.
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

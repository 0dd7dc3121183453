/*
 * Resolves, for each tradable type, which feed handler and which order-management object to use.
 * It matches the type-to-handler-type mappings read from global properties against the feed
 * handlers and OMS objects that the trading connection currently lists. Filling the feed map also
 * registers each matched feed handler's markets manager with one shared
 * TradableTypeMarketsManager, so a single composite markets view spans every matched feed.
 * initialize() builds only the feed map, and the OMS map is built only when an OMS lookup misses.
 * A lookup that misses rebuilds the map once and returns null if the type is still unmatched.
 */
package com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.Map;

public class MultiMarketTradableTypeBasedModuleContext {

	/**
	 * Both configuration maps are fetched once, when the class loads, and are shared by every
	 * instance.
	 */
	private final static Map<TradableType, FeedHandlerType> feedByTradableTypeFromGP = GlobalProperties.getInstance()
			.getFeedByTradableType();
	private final static Map<TradableType, OMSType> omsByTradableTypeFromGP = GlobalProperties.getInstance()
			.getOMSByTradableType();

	/**
	 * Entries are only ever added, so a rebuild overwrites matched types and keeps types that were
	 * matched earlier.
	 */
	private Map<TradableType, FeedHandler> feedsMap = new HashMap<>();
	private Map<TradableType, OMS> omsMap = new HashMap<>();
	private TheOnlyTradingConnection tradingConnection;
	private TradableTypeMarketsManager tradableTypeMarketsManager;

	public MultiMarketTradableTypeBasedModuleContext(TheOnlyTradingConnection trConnection) {
		this.tradingConnection = trConnection;
		this.tradableTypeMarketsManager = new TradableTypeMarketsManager();
	}

	public TradableTypeMarketsManager getTradableTypeMarketsManager() {
		return this.tradableTypeMarketsManager;
	}

	public void initialize() {
		initFeedMap();
	}

	/**
	 * A miss rebuilds the whole feed map, so asking for a type that was never configured repeats
	 * the full scan on every call.
	 */
	public FeedHandler getFeedHandler(TradableType tType) {
		if (!feedsMap.containsKey(tType)) {
			initialize(); // try once again
		}
		return feedsMap.get(tType);
	}

	public OMS getOMS(TradableType tType) {
		if (!omsMap.containsKey(tType)) {
			initOMSMap();
		}
		return omsMap.get(tType);
	}

	private void initFeedMap() {

		Map<FeedHandlerType, FeedHandler> feedHandlerMap = new HashMap<>();
		// Walks the connection's node chain from the node after the returned one and stops at the
		// first node reporting itself as a header; if two handlers share a type, the later one
		// wins.
		for (Node<FeedHandler> node = tradingConnection.getFeedHandlers().next(); node.isNotHeader(); node = node
				.next()) {
			FeedHandler feedHandler = node.value;
			feedHandlerMap.put(feedHandler.getFeedHandlerType(), feedHandler);
		}

		// A configured type whose handler type has no live handler is skipped, so it stays absent
		// and later lookups for it retry.
		for (TradableType tType : feedByTradableTypeFromGP.keySet()) {
			FeedHandlerType fhType = feedByTradableTypeFromGP.get(tType);
			FeedHandler feedHandler = feedHandlerMap.get(fhType);
			if (feedHandler != null) {
				feedsMap.put(tType, feedHandler);
				tradableTypeMarketsManager.addMarketManager(feedHandler.getMarketsManager(), tType);
			}
		}
	}

	private void initOMSMap() {

		// This local map shadows the field, which is why the result is written through this.omsMap
		// below.
		Map<OMSType, OMS> omsMap = new HashMap<>();

		for (Node<OMS> node = tradingConnection.getOmsList().next(); node.isNotHeader(); node = node.next()) {
			OMS oms = node.value;
			omsMap.put(oms.getOMSType(), oms);
		}
		for (TradableType tType : omsByTradableTypeFromGP.keySet()) {
			OMSType omsType = omsByTradableTypeFromGP.get(tType);
			OMS oms = omsMap.get(omsType);
			if (oms != null) {
				this.omsMap.put(tType, oms);
			}
		}
	}

}

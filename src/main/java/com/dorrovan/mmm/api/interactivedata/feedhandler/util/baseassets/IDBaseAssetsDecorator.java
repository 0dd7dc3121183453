package com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

/**
 * Attaches InteractiveData settings to the TABaseAsset constants. Every base asset whose
 * underlying (index) exchange has an InteractiveData source gets a stocks extension on that
 * source, with its Bloomberg option exchange as the stocks' Bloomberg exchange code; futures,
 * options and spreads are not set here. decorate() must run before anything reads idExt.
 */
public class IDBaseAssetsDecorator {

	public static void decorate() {
		for (TABaseAsset baseAsset : TABaseAsset.values()) {
			// The map also holds the Heartbeat source under a null exchange, hence the null check.
			IDExchange stocksExchange = baseAsset.indexExchange == null ? null : IDExchange.idExchangesByExchange.get(baseAsset.indexExchange);
			if (stocksExchange != null) {
				baseAsset.idExt = new IDBaseAssetExt(null, new IDStockExt(stocksExchange, baseAsset.bloombergOptExchange), null);
			}
		}
	}
}

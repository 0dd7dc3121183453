package com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

/**
 * Attaches InteractiveData settings to the TABaseAsset constants. Every base asset whose
 * underlying (index) exchange has an InteractiveData source gets a stocks extension on that
 * source; futures, options and spreads are not set here. decorate() must run before anything
 * reads idExt.
 */
public class IDBaseAssetsDecorator {

	public static void decorate() {
		for (TABaseAsset baseAsset : TABaseAsset.values()) {
			// The map also holds the Heartbeat source under a null exchange, hence the null check.
			IDExchange stocksExchange = baseAsset.indexExchange == null ? null : IDExchange.idExchangesByExchange.get(baseAsset.indexExchange);
			if (stocksExchange != null) {
				// Replaces idExt wholesale; an asset without a source keeps whatever idExt it had.
				baseAsset.idExt = new IDBaseAssetExt(null, new IDStockExt(stocksExchange, getBloombergExchange(baseAsset)), null);
			}
		}
	}

	/**
	 * The asset's own Bloomberg exchange code, e.g. "GR"; an index without one takes the code of
	 * its first member stock that has one.
	 */
	private static String getBloombergExchange(TABaseAsset baseAsset) {
		if (isEmpty(baseAsset.bloombergOptExchange)) {
			// Members are scanned in enum order, so the first declared member with a code wins.
			for (TABaseAsset member : TABaseAsset.values()) {
				if (member.getParentAsset() == baseAsset && !isEmpty(member.bloombergOptExchange)) {
					return member.bloombergOptExchange;
				}
			}
		}
		// Still empty when no member has a code; the value is passed on as is, null or empty.
		return baseAsset.bloombergOptExchange;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}

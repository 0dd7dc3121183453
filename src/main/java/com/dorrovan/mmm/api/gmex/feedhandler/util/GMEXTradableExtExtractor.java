/*
 * Supplies TradableExt objects for futures, options and spreads. Each method returns the
 * contract's own extension when set, otherwise a new GMEXTradableExt, so callers never get null; a
 * private constructor leaves the static extractor as the only instance.
 */
package com.dorrovan.mmm.api.gmex.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class GMEXTradableExtExtractor implements TradableExtExtractor {

	public static final GMEXTradableExtExtractor extractor = new GMEXTradableExtExtractor();

	private GMEXTradableExtExtractor() {

	}

	@Override
	public TradableExt extractFutExt(Contract contract) {
		// The fallback is a new object on each call and is not stored back on the contract.
		return (contract.extension != null) ? contract.extension : new GMEXTradableExt();
	}

	@Override
	public TradableExt extractOptExt(Contract contract) {
		return (contract.extension != null) ? contract.extension : new GMEXTradableExt();
	}

	@Override
	public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract) {
		return (contract.extension != null) ? contract.extension : new GMEXTradableExt();
	}

}

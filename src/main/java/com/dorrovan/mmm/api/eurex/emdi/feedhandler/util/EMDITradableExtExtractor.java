/*
 * Supplies a new default EMDITradableExt for each of the three contract kinds and ignores the
 * contract argument, so every tradable gets its own state object.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class EMDITradableExtExtractor implements TradableExtExtractor {
	/**
	 * The private constructor makes this the only instance.
	 */
	public static final EMDITradableExtExtractor extractor = new EMDITradableExtExtractor();

	private EMDITradableExtExtractor() {
	}

	@Override
	public TradableExt extractFutExt(Contract contract) {
		return new EMDITradableExt();
	}

	@Override
	public TradableExt extractOptExt(Contract contract) {
		return new EMDITradableExt();
	}

	@Override
	public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract) {
		return new EMDITradableExt();
	}
}

/*
 * Shared singleton that gives futures contracts a fresh XENBSTradableExt and returns null for
 * options and multi-leg spreads.
 */
package com.dorrovan.mmm.api.xetra.enbs.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class XENBSTradableExtExtractor implements TradableExtExtractor {
	public static final XENBSTradableExtExtractor extractor = new XENBSTradableExtExtractor();
	
	/**
	 * The private constructor keeps extractor as the only instance.
	 */
	private XENBSTradableExtExtractor() {
	}	
		
	@Override
	public TradableExt extractFutExt(Contract contract) {
		// A new object on each call, so every future tracks its own snapshot flag.
		return new XENBSTradableExt();
	}

	@Override
	public TradableExt extractOptExt(Contract contract) {
		return null;
	}

	@Override
	public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract) {
		return null;
	}
}

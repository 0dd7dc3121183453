/*
 * Stateless singleton that attaches a fresh ENBSTradableExt to each future and option contract,
 * with its snapshot flag starting from the properties setting. Spread contracts get null, so they
 * carry no such extension.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class ENBSTradableExtExtractor implements TradableExtExtractor {

	public static final ENBSTradableExtExtractor extractor = new ENBSTradableExtExtractor();
	
	private ENBSTradableExtExtractor() {
	}
	
	@Override
	public TradableExt extractFutExt(Contract contract) {
		return new ENBSTradableExt();
	}

	@Override
	public TradableExt extractOptExt(Contract contract) {
		return new ENBSTradableExt();
	}

	@Override
	public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract) {
		return null;
	}

}

/*
 * Resolves the TradableExt for futures, options and spread contracts by looking up the contract's
 * base asset in TTBaseAssetExtension.ttExtensions and returning that entry's matching field.
 * Callers use one shared instance exposed through a static field.
 */
package com.dorrovan.mmm.api.tt.fixdata;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;
import com.dorrovan.mmm.api.tt.TTBaseAssetExtension;

public class TTTradableExtExtractor implements TradableExtExtractor {

	public static final TTTradableExtExtractor extractor = new TTTradableExtExtractor();
	
	/**
	 * The private constructor leaves the static field as the only instance.
	 */
	private TTTradableExtExtractor(){}
	
	@Override
	public TradableExt extractFutExt(Contract contract) {
		return TTBaseAssetExtension.ttExtensions.get(contract.baseAsset).futureExt;
	}
	
	@Override
	public TradableExt extractOptExt(Contract contract) {
		return TTBaseAssetExtension.ttExtensions.get(contract.baseAsset).optionExt;
	}
	
	@Override
	public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract) {
		return TTBaseAssetExtension.ttExtensions.get(contract.baseAsset).spreadExt;
	}
}

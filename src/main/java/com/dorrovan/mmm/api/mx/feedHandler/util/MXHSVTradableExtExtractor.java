/*
 * Supplies the MX extension for future, option and multi-leg contracts through one shared
 * instance. Each method reuses the contract's existing extension, or when it has none, builds a
 * new MXHSVTradableExt keyed by the base asset's getHebName(). The new object is returned without
 * being stored on the contract here, so repeated calls on an unextended contract yield separate
 * objects.
 */
package com.dorrovan.mmm.api.mx.feedHandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class MXHSVTradableExtExtractor implements TradableExtExtractor {
	public static final MXHSVTradableExtExtractor extractor = new MXHSVTradableExtExtractor();

	/**
	 * Callers use the static extractor field.
	 */
	private MXHSVTradableExtExtractor() {};

	@Override
	public TradableExt extractFutExt(Contract contract) {
		return null != contract.extension ? contract.extension
											   : new MXHSVTradableExt(contract.baseAsset.getHebName());
	}

	@Override
	public TradableExt extractOptExt(Contract contract) {
		return null != contract.extension ? contract.extension
											   : new MXHSVTradableExt(contract.baseAsset.getHebName());
	}

	@Override
	public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract) {
		return null != contract.extension ? contract.extension
											   : new MXHSVTradableExt(contract.baseAsset.getHebName());
	}
}

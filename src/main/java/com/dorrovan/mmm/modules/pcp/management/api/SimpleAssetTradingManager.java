package com.dorrovan.mmm.modules.pcp.management.api;

import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;

/**
 * For atm's without any trading capabilities, just basic info.
 */
public interface SimpleAssetTradingManager extends TradableChangeListener {

	/**
	 * Layer indices run from 0 up to the layer count minus one.
	 */
	public abstract TradableAsset getAssetLayer(int layerIndex);

	public abstract TradingManagerType getType();

}

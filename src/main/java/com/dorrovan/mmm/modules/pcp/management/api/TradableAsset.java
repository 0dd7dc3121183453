/*
 * One price layer of an asset: identity, a mutable amount and value, the manager that trades it,
 * and its base asset and cover-information factory.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

public interface TradableAsset {

	public abstract int getId();

	public abstract String getAbbreviation();

	public abstract int getAmount();

	public abstract void setAmount(int amount);

	public abstract float getValue();

	public abstract void setValue(float value);

	public abstract AssetTradingManager getAssetTradingManager();

	public boolean isSyntheticContract();

	public boolean isFuture();
	
	public TradableAssetCoverInfoFactory getTradableAssetCoverInfoFactory();
	
	public BaseAsset getBaseAsset();
}

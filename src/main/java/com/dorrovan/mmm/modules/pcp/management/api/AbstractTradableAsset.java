/*
 * Base class for a tradable asset layer. Id, abbreviation and owning manager are fixed at
 * construction, while amount and value stay mutable so managers can cap and reprice a layer in
 * place. getBaseAsset is left for subclasses to implement.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import com.dorrovan.mmm.quoting.CoverInformation;

public abstract class AbstractTradableAsset implements TradableAsset {
	private final int id;
	private final String abbreviation;
	private final AssetTradingManager assetTradingManager;
	private int amount;
	private float value;
	/**
	 * Public and replaceable. Unless a subclass or caller swaps it, generateCoverInformation
	 * returns null.
	 */
	public TradableAssetCoverInfoFactory tradableAssetCoverInfoFactory = new TradableAssetCoverInfoFactory() {

		@Override
		public CoverInformation generateCoverInformation() {
			return null;
		}
	};
	

	public AbstractTradableAsset(String abbreviation,
			int id, AssetTradingManager assetTradingManager) {
		super();

		this.abbreviation = abbreviation;
		this.id = id;
		this.assetTradingManager = assetTradingManager;
		
	}
	
	@Override
	public int getId() {
		return this.id;
	}
	
	@Override
	public String getAbbreviation() {
		return abbreviation;
	}
	@Override
	public AssetTradingManager getAssetTradingManager() {
		return assetTradingManager;
	}
	@Override
	public int getAmount() {
		return amount;
	}
	@Override
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	@Override
	public float getValue() {
		return value;
	}
	
	@Override
	public void setValue(float value) {
		this.value = value;
	}
	
	@Override 
	public TradableAssetCoverInfoFactory getTradableAssetCoverInfoFactory(){
		return tradableAssetCoverInfoFactory;
	}
	
	/**
	 * The defaults report a plain asset that is neither synthetic nor a future; subclasses
	 * override these to change that.
	 */
	@Override
	public boolean isSyntheticContract() {
		return false;
	}

	@Override
	public boolean isFuture(){
		return false;
	}
}

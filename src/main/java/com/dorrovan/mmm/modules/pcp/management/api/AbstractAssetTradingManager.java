/*
 * Base class for an asset trading manager that holds its shared state (asset abbreviation, side,
 * settings, market provider and order executor) and derives how much delta is still left to
 * acquire. Subclasses supply the greek totals, layers and acquisition logic. getDeltaLeftToAquire
 * combines the subclass's getTotalDelta with the max delta from the settings.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import com.dalrolio.capital.model.entity.MarketProvider;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.orders.OrdersExecutor;

public abstract class AbstractAssetTradingManager implements  AssetTradingManager, TradableChangeListener {
	private String assetAbbreviation;
	private TradingManagerType type;
	private AssetTradingManagerSettings settings;
	private MarketProvider marketProvider;
	private OrdersExecutor ordersExecutor;
	

	protected AbstractAssetTradingManager(String assetAbbreviation,
			TradingManagerType type) {
		super();
		this.assetAbbreviation = assetAbbreviation;
		this.type = type;
		// Settings built here list this manager as a holder, so a marginal cost change on them
		// calls back reInit on this manager.
		this.settings = new AssetTradingManagerSettings(this);
	}
	
	protected AbstractAssetTradingManager(String assetAbbreviation,
			TradingManagerType type, AssetTradingManagerSettings settings) { 
		super();
		this.assetAbbreviation = assetAbbreviation;
		this.type = type;
		this.settings = settings;
	}

	@Override
	public String getAssetAbbreviation() {
		return assetAbbreviation;
	}

	public void setAssetAbbreviation(String assetAbbreviation) {
		this.assetAbbreviation = assetAbbreviation;
	}

	@Override
	public TradingManagerType getType() {
		return type;
	}

	@Override
	public AssetTradingManagerSettings getSettings() {
		return settings;
	}

	@Override
	public void setSettings(AssetTradingManagerSettings settings) {
		this.settings = settings;
	}
	
	

	@Override
	public MarketProvider getMarketProvider() {
		return marketProvider;
	}

	@Override
	public void setMarketProvider(MarketProvider marketProvider) {
		this.marketProvider = marketProvider;
	}
	

	@Override
	public void setOrderExecutor(OrdersExecutor ordersExecutor) {
		this.ordersExecutor = ordersExecutor;
	}

	@Override
	public OrdersExecutor getOrderExecutor() {
		return this.ordersExecutor;
	}

	/**
	 * Settings must hold a non-null max delta, because intValue is called on it directly.
	 */
	@Override
	public int getDeltaLeftToAquire() {
		float totalDelta = getTotalDelta();
		int maxPosition = getSettings().getMaxDelta().intValue();
		
		int deltaLeftToAquire;
		// Flooring rounds down, so a negative delta such as -2.3 becomes -3, not -2.
		int totalDeltaInt = Double.valueOf(Math.floor(totalDelta)).intValue();
		
		// For Ask the gap is the max minus the held delta: max 10 and total 3.7 give 10 - 3 = 7.
		// For Bid the order is reversed: total 5.2 and max 2 give 5 - 2 = 3.
		if (getType() == TradingManagerType.Ask)
			deltaLeftToAquire = maxPosition - totalDeltaInt;
		else
			deltaLeftToAquire = totalDeltaInt - maxPosition;
		// A delta already past the limit gives 0, never a negative amount.
		deltaLeftToAquire = Math.max(0, deltaLeftToAquire);
		return deltaLeftToAquire;
	}
	
}

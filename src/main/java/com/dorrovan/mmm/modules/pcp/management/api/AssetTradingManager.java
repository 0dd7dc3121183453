/*
 * Contract for a manager that trades one asset on one side of the market. It exposes layers of
 * available amount and price and acquires amounts through an order executor. It also reports greek
 * totals and daily profit and loss, and reads its limits from shared settings. Implementations in
 * this package are the abstract base and the aggregate, which forwards to its children.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import com.dalrolio.capital.model.entity.MarketProvider;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;
import com.dorrovan.mmm.orders.OrdersExecutor;

public interface AssetTradingManager extends SimpleAssetTradingManager {

	public abstract String getAssetAbbreviation();
	
	public abstract PriceAndAmount getAverageValueForAmount(int amountRequired);
	
	public abstract void aquireAsset(OrdersExecutor oe, TradableAsset tradableAsset, int requiredAmount);
	
	/**
	 * Returns the average price of what was acquired; the aggregate throws PlatformException when
	 * not enough is available.
	 */
	public abstract float aquireDelta(OrdersExecutor oe, int deltaRequired);
	
	public abstract AssetTradingManagerSettings getSettings();
	public abstract void setSettings(AssetTradingManagerSettings settings) ; 
	
	/**
	 * Called by the settings when the marginal cost changes; the aggregate rebuilds its layers.
	 */
	public abstract void reInit();
	
	public abstract float getTotalDelta();
	public abstract float getTotalVega();
	public abstract float getTotalGamma();
	public abstract float getTotalTheta();
	
	/**
	 * The base implementation never returns a negative value.
	 */
	public abstract int getDeltaLeftToAquire();
	public abstract float getDailyProfitAndLoss();
	
	public abstract MarketProvider getMarketProvider();
	public abstract void setMarketProvider(MarketProvider marketProvider);

	public abstract int getAssetLayersNum();
	
	public abstract void setOrderExecutor(OrdersExecutor ordersExecutor);
	public abstract OrdersExecutor getOrderExecutor();
}

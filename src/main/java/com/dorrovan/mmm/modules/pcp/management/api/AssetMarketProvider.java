/*
 * Market provider with a recalcMarket hook; the fixed manual provider implements it as a no-op.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import com.dalrolio.capital.model.entity.MarketProvider;

public interface AssetMarketProvider extends MarketProvider {
	void recalcMarket();
}

/*
 * Market provider whose value is set by hand: market value and spot both return the stored manual
 * value, which starts at 0, and the step is always 1.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import com.dalrolio.capital.model.entity.AbstractMarketProvider;
import com.dalrolio.capital.model.entity.MarketType;

public class FixedManualMarketProvider extends AbstractMarketProvider implements AssetMarketProvider {
	private float manualMarketValue = 0.0f;

	public float getManualMarketValue() {
		return manualMarketValue;
	}

	public void setManualMarketValue(float manualMarketValue) {
		this.manualMarketValue = manualMarketValue;
	}

	@Override
	public float getMarketValue() {
		return getManualMarketValue();
	}

	@Override
	public float getSpot() {
		return getMarketValue();
	}

	@Override
	public float getMarketStep(float market) {
		// The step is 1 whatever market value is passed in.
		return 1.0f;
	}

	@Override
	public String getName() {
		return "Manual";
	}

	@Override
	public MarketType getMarketType() {
		return MarketType.Manual;
	}

	@Override
	public void recalcMarket() {
	}

}

/*
 * Strike group base that prices itself from the near strike group plus an interval held between
 * bid and ask limits. The implied interval is the external provider's value minus the near value;
 * it is recorded, clamped and added to the near market. When the near group's external provider
 * gives bid/ask, the same interval is added to each side. A global flag, read once when the class
 * loads, tells subclasses whether to use this calculation.
 */
package com.dorrovan.mmm.model.markets.options;

import com.dalrolio.capital.model.entity.MarketProvider;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;

public abstract class AbstractIntervalBasedStrikeGroup extends StrikeGroupImpl {

	/**
	 * Read once at class load, so later changes to the property have no effect.
	 */
	public static final boolean calcFarSyntheticWithIntervalLimits = GlobalProperties.getInstance().calcFarSyntheticWithIntervalLimits();

	/**
	 * With the default limits of -0.5 to 0, any positive implied interval becomes 0.
	 */
	private float intervalBid = -0.50f;
	private float intervalAsk = 0.0f;

	public AbstractIntervalBasedStrikeGroup(OptionMonthSettings monthSettings,
			OptionsMarket optionsMarket, BaseAsset baseAsset) {
		super(monthSettings, optionsMarket, baseAsset);
	}
	
	public float getIntervalBid() {
		return intervalBid;
	}
	public void setIntervalBid(float intervalBid) {
		this.intervalBid = intervalBid;
	}
	public float getIntervalAsk() {
		return intervalAsk;
	}
	public void setIntervalAsk(float intervalAsk) {
		this.intervalAsk = intervalAsk;
	}

	protected void calcMarketBasedOnIntervalLimits() {
		// Without a near strike group or an external market provider nothing is computed and previous values stay.
		StrikeGroup sgNear = getOptionsMarket().getFirstStrikeGroup();
		if (sgNear != null && getExternalMarketProvider() != null) {
			float nearMarketValue = sgNear.getMarketValue();
			float farMarketValue = getExternalMarketProvider().getMarketValue();
			
			// The unclamped value is recorded even when clamping changes what is applied.
			float impliedInterval = farMarketValue - nearMarketValue;
			setImpliedInterval(impliedInterval);
			
			// Clamp the implied interval to [intervalBid, intervalAsk]
			float effectiveInterval = impliedInterval < getIntervalBid() ?
					getIntervalBid() :
						impliedInterval > getIntervalAsk() ?
								getIntervalAsk()  :
									impliedInterval;
					
			// Example: near 100 and far 99.2 give an implied -0.8, clamped to -0.5, so the market
			// is 99.5; a far of 100.3 gives 0.3, clamped to 0, so the market is 100.
			setMarket(nearMarketValue + effectiveInterval);

			MarketProvider nearExternal = sgNear.getExternalMarketProvider();
			if (nearExternal != null && nearExternal.isBidAskProvider()) {
				// A near side of 0 or below is set to 0 instead of being shifted, so a missing
				// quote is not turned into a price.
				setMarketAsk(sgNear.getMarketAsk() > 0 ? 
						sgNear.getMarketAsk() + effectiveInterval : 0);
				setMarketBid(sgNear.getMarketBid() > 0 ? 
						sgNear.getMarketBid() + effectiveInterval : 0);
			}

		}
	}

}

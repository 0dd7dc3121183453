/*
 * Strike group for a non-monthly period, whose period type is passed to the constructor. It
 * derives its market from the options market's near strike group, shifting the near group's prices
 * by the difference between the two intervals, unless interval limits are switched on.
 */
package com.dorrovan.mmm.model.markets.options;

import com.dalrolio.capital.model.entity.MarketProvider;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class WeeklyStrikeGroup extends AbstractIntervalBasedStrikeGroup {

	/**
	 * Built once in the constructor from the month at that moment, so later changes to the month
	 * are not reflected.
	 */
	public String name;

	public WeeklyStrikeGroup(OptionMonthSettings monthSettings, OptionsMarket optionsMarket, BaseAsset baseAsset, OptionPeriodType periodType) {
		super(monthSettings, optionsMarket, baseAsset);
		this.periodType = periodType;
		this.name = getMonth() + periodType.name();
	}

	/**
	 * StrikeGroup name - the month followed by the period type
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * With interval limits switched on, this delegates to calcMarketBasedOnIntervalLimits.
	 * Otherwise a near market of 100, a near interval of 2 and an own interval of 5 give an
	 * effective interval of 3 and a market of 103. Bid and ask move only when the near group's
	 * external provider is a bid/ask provider, and a near bid or ask that is not positive becomes
	 * 0. Without a near group, only the implied interval is set.
	 */
	@Override
	protected void calcMarketBasedOnNearSG() {
		// market = near market - near interval + this group's interval
		if (calcFarSyntheticWithIntervalLimits == true) {
			calcMarketBasedOnIntervalLimits();
		} else {
			float interval = getMonthSettings().getInterval();
			setImpliedInterval(interval);
			StrikeGroup sgNear = getOptionsMarket().getFirstStrikeGroup(); // The near strike group in the options market
			if (sgNear != null) {
				float effectiveInterval = interval - sgNear.getInterval();
				MarketProvider nearExternal = sgNear.getExternalMarketProvider();
				if (nearExternal != null && nearExternal.isBidAskProvider()) {
					setMarketAsk(sgNear.getMarketAsk() > 0 ? (sgNear.getMarketAsk()  + effectiveInterval) : 0);
					setMarketBid(sgNear.getMarketBid() > 0 ? (sgNear.getMarketBid() + effectiveInterval) : 0);
				}
				setMarket(sgNear.getMarketValue() + effectiveInterval);
			}
		}
	}
}

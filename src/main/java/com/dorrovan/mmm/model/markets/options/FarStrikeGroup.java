/*
 * Far strike group that sets its market by one of four paths, chosen by global flags read when the
 * class loads and by a future-based flag set in the constructor. With interval limits on, it uses
 * the clamped calculation. Otherwise, with the without-interval flag off, it adds an interval to
 * either its own external provider's value or the near group's value. With that flag on, it adds
 * the month interval to an aggregate provider's value for its month.
 */
package com.dorrovan.mmm.model.markets.options;

import com.dalrolio.capital.model.entity.AggregateMarketProvider;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MarketAndBidAskProvider;
import com.dalrolio.capital.model.entity.MarketProvider;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;

public class FarStrikeGroup extends AbstractIntervalBasedStrikeGroup {

	private boolean separateFarCalculationBecauseOfFuture;
	
	public FarStrikeGroup(OptionMonthSettings monthSettings,
			OptionsMarket optionsMarket, BaseAsset baseAsset) {
		super(monthSettings, optionsMarket, baseAsset);
		
		// True only when futures serve as the synthetic for this asset and the market has more
		// than one future; the far group is then priced from its own external provider instead of
		// from the near group.
		separateFarCalculationBecauseOfFuture = Future.useFutureAsSynthetic(baseAsset) && Future.getFuturesForMarket(baseAsset).size() > 1;  

	}

	@Override
	public boolean isFar() {
		return true;
	}

	/**
	 * Read once at class load.
	 */
	private static final boolean calcMarketWithoutInterval = GlobalProperties.getInstance().shouldCalcFarSynthethicMarketWithoutInterval();
	
	@Override
	protected void calcMarketBasedOnNearSG() {

		if (calcFarSyntheticWithIntervalLimits) {
			calcMarketBasedOnIntervalLimits();
		} else {
			if (!calcMarketWithoutInterval) {
				if (separateFarCalculationBecauseOfFuture) {
					MarketProvider externalMarketProvider = getExternalMarketProvider(); 
					if (externalMarketProvider != null) {
						float newMarketValue = externalMarketProvider.getMarketValue();
						// A value of 0 or below leaves the previous market, bid and ask untouched.
						if (newMarketValue > 0) {
							float interval = getMonthSettings().getInterval();
							setMarket(newMarketValue + interval);

							if (externalMarketProvider.isBidAskProvider()) {
								MarketAndBidAskProvider bidAskProvider = (MarketAndBidAskProvider) externalMarketProvider;
								
								// When the provider's market is invalid, both sides are set to 0
								// instead of shifted.
								if (bidAskProvider.isMarketValid()) {
									setMarketAsk(bidAskProvider.getMarketAsk() + interval);
									setMarketBid(bidAskProvider.getMarketBid() + interval);
								} else {
									setMarketAsk(0);
									setMarketBid(0);
								}
							}
						}
					}
				} else {
					float interval = getMonthSettings().getInterval();
					StrikeGroup sgNear = getOptionsMarket().getFirstStrikeGroup();
					if (sgNear != null) {
						// Example: a month interval of 1.5 and a near interval of 0.5 give 1.0, so
						// a near market of 100 gives 101 and a near bid of 99.8 gives 100.8.
						float effectiveInterval = interval - sgNear.getInterval();
						
						MarketProvider nearExternal = sgNear.getExternalMarketProvider();
						if (nearExternal != null && nearExternal.isBidAskProvider()) {
							setMarketAsk(sgNear.getMarketAsk() > 0 ? 
									sgNear.getMarketAsk() + effectiveInterval : 0);
							setMarketBid(sgNear.getMarketBid() > 0 ? 
									sgNear.getMarketBid() + effectiveInterval : 0);
						}
						setMarket(sgNear.getMarketValue() + effectiveInterval);
					}
				}
			} else if (getExternalMarketProvider() instanceof AggregateMarketProvider) {
				AggregateMarketProvider aggregateMarketProvider = (AggregateMarketProvider) getExternalMarketProvider();
				float newMarketValue = aggregateMarketProvider.getMarketValue(getMonth());
				if (newMarketValue > 0) {
					float interval = getMonthSettings().getInterval();
					setMarket(newMarketValue + interval);
				}
			}
		}
	}

	
}

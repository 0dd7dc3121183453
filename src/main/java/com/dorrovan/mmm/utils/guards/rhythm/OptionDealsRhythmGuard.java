/*
 * Limits the summed amount of option deals on one base asset, taken from the rhythm settings,
 * within the sliding window. Deals pass without being recorded while GuardManager reports partial
 * activity.
 */
package com.dorrovan.mmm.utils.guards.rhythm;

import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.settings.OrderRhythm;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.utils.guards.GWKeeper;
import com.dorrovan.mmm.utils.guards.GuardManager;

/**
 * Checks that the rate of option deals on a given base asset doesn't exceed a specified limit.
 */
public class OptionDealsRhythmGuard extends DealsSumRhythmGuard {

	private BaseAsset baseAsset;

	public OptionDealsRhythmGuard(GWKeeper gwKeeper, OrderRhythm rhythmSettings) {
		super(gwKeeper, rhythmSettings);
		this.baseAsset = rhythmSettings.getBaseAssetInstance();
	}
	
	@Override
	public boolean checkDeal(Deal deal) {
		// Returning before super.checkDeal means the deal is never added to the window list.
		if (GuardManager.getInstance().isPartiallyActive()) {
			return true;
		}
		
		return super.checkDeal(deal);
	}

	@Override
	protected boolean isRelevant(Deal deal) {
		Tradable tradable = deal.getTradable();
		// The cast to StockOptionTradableIdentifier happens only after isOption holds, and the
		// base asset is compared with equals.
		return tradable != null && tradable.isOption() &&
			((StockOptionTradableIdentifier) tradable.getTradableIdentifier()).getBaseAsset().equals(baseAsset);
	}

	@Override
	protected long extractSumValue(Deal deal) {
		// Counts the contract amount rather than a money value, unlike StockDealsRhythmGuard,
		// which multiplies amount by price and money multiplier.
		return deal.getAmount();
	}

	@Override
	protected void guardViolationDetected(long sum, long maxDealSum) {
		gwKeeper.reportGuardViolation(true, false, true, "Option deals rhythm was : " + sum + ", allowed is : " + maxDealSum);
	}

	@Override
	public final boolean isQualified(TradableType tradableType) {
		return tradableType.isOption();
	}	
}

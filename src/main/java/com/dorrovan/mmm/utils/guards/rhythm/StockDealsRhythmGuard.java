package com.dorrovan.mmm.utils.guards.rhythm;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.settings.OrderRhythm;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.utils.guards.GWKeeper;

/**
 * Checks if the rate of stock deals exceeds a certain size. The size is calculated by summing
 * (amount * price * money multiplier) for all deals on stock.
 */
public class StockDealsRhythmGuard extends DealsSumRhythmGuard {

	public StockDealsRhythmGuard(GWKeeper gwKeeper, OrderRhythm rhythmSettings) {
		super(gwKeeper, rhythmSettings);
	}

	@Override
	protected boolean isRelevant(Deal deal) {
		Tradable tradable = deal.getTradable();
		return tradable != null && tradable.isStock();
	}

	@Override
	protected long extractSumValue(Deal deal) {
		// The money value is rounded to a whole number, e.g. 3 * 10.25 * 100 = 3075.
		return Math.round(deal.getAmount() * deal.getPrice() * deal.getTradable().getMoneyMultiplier());
	}

	@Override
	protected void guardViolationDetected(long sum, long maxDealSum) {
		gwKeeper.reportGuardViolation(true, false, true, "Stock deals rhythm was : " + sum + ", allowed is : " + maxDealSum);
	}

	@Override
	public final boolean isQualified(TradableType tradableType) {
		return tradableType.isStock();
	}

}

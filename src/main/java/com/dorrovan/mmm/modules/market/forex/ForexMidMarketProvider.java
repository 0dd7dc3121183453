/*
 * Exposes an FxPair as an asset market provider. It scales prices into asset terms by the base
 * asset's index multiplier times the pair's money multiplier. The market value is the midpoint of
 * the buy-side and sell-side average prices over amountToDig. For the DOLLAR base asset, the
 * market value uses a fixed factor of 100 in place of the index multiplier. Nothing is cached, so
 * each call reads the pair's current book, and recalcMarket has nothing to do.
 */
package com.dorrovan.mmm.modules.market.forex;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.entity.MarketAndBidAskProvider;
import com.dalrolio.capital.model.entity.MarketType;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.modules.pcp.management.api.AssetMarketProvider;

public class ForexMidMarketProvider extends MarketAndBidAskProvider implements AssetMarketProvider {

	private final BaseAsset baseAsset;

	private final FxPair fxPair;
	private final int amountToDig;
	private final Exchange exchange;

	public ForexMidMarketProvider(BaseAsset baseAsset, FxPair fxPair, int amountToDig, Exchange exchange) {
		this.baseAsset = baseAsset;
		this.fxPair = fxPair;
		this.exchange = exchange;
		this.amountToDig = amountToDig;
	}

	@Override
	public float getMarketValue() {
		// TODO - make market calculation algorithm dynamic
		PriceAndAmount askAvg = fxPair.getAveragePrice(amountToDig, BuySell.buy);
		PriceAndAmount bidAvg = fxPair.getAveragePrice(amountToDig, BuySell.sell);

		// For example, averages of 3.62 and 3.60 give a mid of 3.61.
		float newMarket = (askAvg.getAveragePrice() + bidAvg.getAveragePrice()) / 2.f;

		
		if (baseAsset.equals(TABaseAsset.DOLLAR)) {
			// Continuing the example with a money multiplier of 1, the DOLLAR asset reports 3.61 ×
			// 100 = 361.
			return newMarket*100.0f*fxPair.getMoneyMultiplier();
			}
		return newMarket*baseAsset.getIndexMultiplier()*fxPair.getMoneyMultiplier();
	}

	@Override
	public float getSpot() {
		// TODO - make spot calculation algorithm dynamic
		return getMarketValue();
	}

	@Override
	public float getMarketStep(float market) {
		// Converts the asset-scale market back to the pair's own price so the FxPair can pick its
		// tick for that level, then scales the tick up again. For example, with multipliers 100
		// and 1, a market of 361 becomes 3.61, and a returned tick s becomes s × 100.
		float market4Stock = market / (baseAsset.getIndexMultiplier() * fxPair.getMoneyMultiplier());
		return (float) fxPair.getStep(market4Stock) * baseAsset.getIndexMultiplier()* fxPair.getMoneyMultiplier();
	}

	@Override
	public String getName() {
		// Pair name and exchange enum constant joined by an underscore.
		return fxPair.getName() + "_" + exchange.name();
	}

	@Override
	public MarketType getMarketType() {
		return MarketType.Forex;
	}

	@Override
	public float getMarketAsk() {
		// Top-of-book ask, not the depth average, scaled by the same two multipliers as the market
		// value; isMarketAskValid reports whether an ask exists.
		return fxPair.getAsk() * baseAsset.getIndexMultiplier()* fxPair.getMoneyMultiplier();
	}

	@Override
	public float getMarketBid() {
		return fxPair.getBid() * baseAsset.getIndexMultiplier()* fxPair.getMoneyMultiplier();
	}

	@Override
	public void recalcMarket() {
	}

	@Override
	protected boolean isMarketAskValid() {
		return fxPair.hasAsk();
	}

	@Override
	protected boolean isMarketBidValid() {
		return fxPair.hasBid();
	}
}

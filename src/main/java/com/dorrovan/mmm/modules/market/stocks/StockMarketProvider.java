/*
 * Exposes a Stock as an asset market provider. All prices are scaled into asset terms by the base
 * asset's index multiplier times the stock's money multiplier. A static flag chooses the market
 * value: either the last price by phase clamped into the bid/ask range during Normal trading, or
 * the midpoint of the depth averages over amountToDigg. The midpoint is used when the stock is
 * valid for trading; otherwise the last price by phase is used. Values are recomputed on every
 * call, so recalcMarket has nothing to do.
 */
package com.dorrovan.mmm.modules.market.stocks;

import com.dalrolio.capital.model.entity.MarketAndBidAskProvider;
import com.dalrolio.capital.model.entity.MarketType;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.pcp.management.api.AssetMarketProvider;
import com.dorrovan.mmm.utils.GlobalProperties;

public class StockMarketProvider extends MarketAndBidAskProvider implements AssetMarketProvider {

	private final BaseAsset baseAsset;

	private final Stock stock;
	private final int amountToDigg;
	/**
	 * Read once when the class initialises and shared by every instance, so changing the property
	 * later does not switch the algorithm in a running process.
	 */
	private static final boolean useStockLastPriceAsMarket = GlobalProperties.getInstance().useStockLastPriceAsMarket();

	public StockMarketProvider(BaseAsset baseAsset, Stock stock) {
		this.baseAsset = baseAsset;
		this.stock = stock;
		// Depth to average over is the configured delta times the base asset multiplier; for
		// example, 5 × 100 averages over 500 units per side.
		amountToDigg = GlobalProperties.getInstance().getStockOptionSkewMakerDeltaForSynthetic() * baseAsset.getBaseAssetMultiplier();
	}

	
	/**
	 * Lets the caller fix the averaging depth instead of deriving it from GlobalProperties.
	 */
	public StockMarketProvider(BaseAsset baseAsset, Stock stock, int amountToDigg) {
		this.baseAsset = baseAsset;
		this.stock = stock;
		this.amountToDigg=amountToDigg;
	}
	@Override
	public float getMarketValue() {
		if (useStockLastPriceAsMarket) {
			return calcLastPriceWithBidAskLimits();
		} else {
			return calcAverageMid();
		}
	}


	private float calcAverageMid() {
		if (stock.isValidForTrading()) {
			// TODO - make market calculation algorithm dynamic
			PriceAndAmount askAvg = stock.getAveragePrice(amountToDigg, BuySell.buy);
			PriceAndAmount bidAvg = stock.getAveragePrice(amountToDigg, BuySell.sell);

			float newMarket = (askAvg.getAveragePrice() + bidAvg.getAveragePrice()) / 2.f;
			return newMarket * baseAsset.getIndexMultiplier() *stock.getMoneyMultiplier();
		}
		// When the stock is not valid for trading, the depth averages are skipped and the last
		// price by phase is used, scaled the same way.
		return stock.getStockLastPriceByPhase() * baseAsset.getIndexMultiplier()*stock.getMoneyMultiplier();
	}

	private float calcLastPriceWithBidAskLimits() {
		float stockLastPriceByPhase = stock.getStockLastPriceByPhase();
		// clamp the last price into the bid/ask range only during the normal trading phase
		if (stock.getTradingPhase() == TradingPhase.Normal) {
			// With bid 10.0 and ask 10.2, a last price of 9.9 becomes 10.0 and 10.5 becomes 10.2.
			// If one side is missing, only the other side limits the price.
			if (stock.hasBid() && stockLastPriceByPhase < stock.getBid()) {
				stockLastPriceByPhase = stock.getBid();
			}

			if (stock.hasAsk() && stockLastPriceByPhase > stock.getAsk()) {
				stockLastPriceByPhase = stock.getAsk();
			}
		}
		return stockLastPriceByPhase * baseAsset.getIndexMultiplier()*stock.getMoneyMultiplier();
	}

	@Override
	public float getSpot() {
		// TODO - make spot calculation algorithm dynamic
		return getMarketValue();
	}

	@Override
	public float getMarketStep(float market) {
		// Divides by the same multipliers used for the market value to get the stock's own price,
		// asks the stock for its tick there, and scales the tick back; for example, with
		// multipliers 1 and 1, the market and tick pass through unchanged.
		float market4Stock = market / (baseAsset.getIndexMultiplier()*stock.getMoneyMultiplier());
		return (float) stock.getStep(market4Stock) * baseAsset.getIndexMultiplier()*stock.getMoneyMultiplier();
	}

	@Override
	public String getName() {
		return stock.getName();
	}

	@Override
	public MarketType getMarketType() {
		return MarketType.Stock;
	}

	@Override
	public float getMarketAsk() {
		// Top-of-book ask, scaled like the market value; callers should check isMarketAskValid,
		// which reports whether an ask exists.
		return stock.getAsk() * baseAsset.getIndexMultiplier()*stock.getMoneyMultiplier();
	}

	@Override
	public float getMarketBid() {
		return stock.getBid() * baseAsset.getIndexMultiplier()*stock.getMoneyMultiplier();
	}

	@Override
	public void recalcMarket() {
	}

	@Override
	protected boolean isMarketAskValid() {
		return stock.hasAsk();
	}

	@Override
	protected boolean isMarketBidValid() {
		return stock.hasBid();
	}

}

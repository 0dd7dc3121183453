/*
 * Derives a market value for a synthetic asset from two contract trading managers, averaging the
 * ask side's and the bid side's average value over a configured amount. recalcMarket replaces the
 * market only when both averages are positive and, when the bid/ask setting is on, recalcBidAsk
 * does the same for ask, bid and spread with its own amount, also recording whether they are
 * valid. The getters return the last accepted values, so they change only after recalcMarket runs.
 * The name and market step come from the ask-side manager.
 */
package com.dorrovan.mmm.modules.pcp.management.contracts;

import com.dalrolio.capital.model.entity.BaseAssetStepSettings;
import com.dalrolio.capital.model.entity.MarketAndBidAskProvider;
import com.dalrolio.capital.model.entity.MarketType;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;
import com.dorrovan.mmm.modules.pcp.management.api.AssetMarketProvider;
import com.dorrovan.mmm.utils.GlobalProperties;

public class SyntheticContractsMarketProvider extends MarketAndBidAskProvider implements AssetMarketProvider {
	/**
	 * All three settings are read once, when the instance is created.
	 */
	private final int deltaForMarket = GlobalProperties.getInstance().getContractTraderMarketDeltaForSynthetic();
	private final boolean calcBidAsk = GlobalProperties.getInstance().shouldSyntheticContractsMarketProviderCalcBidAsk();
	private final int deltaForBidAsk = GlobalProperties.getInstance().getSyntheticContractsMarketProviderDeltaForBidAsk();
	private final ContractsTradingManager askCTM;
	private final ContractsTradingManager bidCTM;
	private float ask = 0f;
	private float bid = 0f;
	private float spread = 0f;
	private float market = 0f;
	private boolean isBidAskValid = false;
	
	public SyntheticContractsMarketProvider(ContractsTradingManager askCTM, ContractsTradingManager bidCTM) {
		this.askCTM = askCTM;
		this.bidCTM = bidCTM;
	}

	public ContractsTradingManager getAskCTM() {
		return askCTM;
	}

	public ContractsTradingManager getBidCTM() {
		return bidCTM;
	}

	public float getAsk() {
		return ask;
	}

	public float getBid() {
		return bid;
	}

	public float getSpread() {
		return spread;
	}

	@Override
	public float getMarketValue() {
		return market;
	}

	@Override
	public float getSpot() {
		return getMarketValue();
	}

	@Override
	public void recalcMarket() {
		PriceAndAmount askAverage = getAskCTM().getAverageValueForAmount(deltaForMarket);
		PriceAndAmount bidAverage = getBidCTM().getAverageValueForAmount(deltaForMarket);
		float newAsk = askAverage.getAveragePrice();
		float newBid = bidAverage.getAveragePrice();
		// For example, an ask average of 10.4 and a bid average of 10.0 give a market of 10.2.
		float newMarket = (newAsk + newBid)/2.0f;
		// Unless both averages are positive, the previous market is kept instead of being overwritten.
		if ((newAsk > 0) && (newBid > 0)) {
			market = newMarket;
		}
		if (calcBidAsk) {
			recalcBidAsk();
		}
	}

	private void recalcBidAsk() {
		PriceAndAmount askAverage = getAskCTM().getAverageValueForAmount(deltaForBidAsk);
		PriceAndAmount bidAverage = getBidCTM().getAverageValueForAmount(deltaForBidAsk);
		float newAsk = askAverage.getAveragePrice();
		float newBid = bidAverage.getAveragePrice();
		// On failure, the previous ask, bid and spread are kept but isBidAskValid becomes false,
		// and both validity checks report that.
		if ((newAsk > 0) && (newBid > 0)) {
			ask = newAsk;
			bid = newBid;
			// For example, 10.4 - 10.0 gives a spread of 0.4.
			spread = newAsk - newBid;
			isBidAskValid = true;
		}
		else {
			isBidAskValid = false;			
		}
	}

	/**
	 * Only reinitialises the two managers; the cached market, ask and bid keep their values until
	 * the next recalculation.
	 */
	@Override
	public void reInitMarket() {
		askCTM.reInit();
		bidCTM.reInit();
	}

	@Override
	public float getMarketStep(float market) {
		return BaseAssetStepSettings.getBaseAssetStep(askCTM.getStrikeGroup().getBaseAsset());
	}

	@Override
	public String getName() {
		return askCTM.getAssetAbbreviation();
	}

	@Override
	public MarketType getMarketType() {
		return MarketType.OptionSynthetic;
	}

	@Override
	public boolean isBidAskProvider() {
		return calcBidAsk;
	}

	@Override
	public float getMarketAsk() {
		return ask;
	}

	@Override
	public float getMarketBid() {
		return bid;
	}

	@Override
	protected boolean isMarketAskValid() {
		return isBidAskValid;
	}

	@Override
	protected boolean isMarketBidValid() {
		return isBidAskValid;
	}
}

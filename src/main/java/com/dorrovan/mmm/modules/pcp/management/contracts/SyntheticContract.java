/*
 * One tradable pairing of a bought and a sold option at a strike, holding the limit price chosen
 * for each leg and an interval value. Identity is the numeric id alone, so equality and hashing
 * ignore strike, legs, prices and amount.
 */
package com.dorrovan.mmm.modules.pcp.management.contracts;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.pcp.management.api.AbstractTradableAsset;
import com.dorrovan.mmm.modules.pcp.management.api.AssetTradingManager;

public class SyntheticContract extends AbstractTradableAsset {

	private Strike strike;
	private float optionToBuyLMT;
	private float optionToSellLMT;
	private StockOption optionToBuy;
	private StockOption optionToSell;
	//-----------------------interval parameters--------------------
	private float interval = 0.0f;
	
	public SyntheticContract(Strike strike, StockOption optionToBuy,
			StockOption optionToSell, int id, String abbreviation, AssetTradingManager assetTradingManager) {
		super(abbreviation, id, assetTradingManager);
		this.strike = strike;
		this.optionToBuy = optionToBuy;
		this.optionToSell = optionToSell;
	}

	public Strike getStrike() {
		return strike;
	}

	public StockOption getOptionToBuy() {
		return optionToBuy;
	}

	public StockOption getOptionToSell() {
		return optionToSell;
	}

	public float getOptionToBuyLMT() {
		return optionToBuyLMT;
	}

	public void setOptionToBuyLMT(float optionToBuyLMT) {
		this.optionToBuyLMT = optionToBuyLMT;
	}

	public float getOptionToSellLMT() {
		return optionToSellLMT;
	}

	public void setOptionToSellLMT(float optionToSellLMT) {
		this.optionToSellLMT = optionToSellLMT;
	}

	@Override
	public boolean isSyntheticContract() {
		return true;
	}
	
	/**
	 * Reaches the base asset through the strike's group, so it needs a non-null strike.
	 */
	@Override
	public BaseAsset getBaseAsset() {
		return strike.getStrikeGroup().getBaseAsset();
	}
	
	/**
	 * Two contracts with the same id are equal even when their strikes or legs differ. This lets a
	 * repriced contract be found and removed from a sorted list by id.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean flag = false;
		if (obj instanceof SyntheticContract) {
			flag = (getId() == ((SyntheticContract)obj).getId());
		}
		return flag;
	}
	
	@Override
	public int hashCode() {
		return getId();
	}

	public float getInterval() {
		return interval;
	}

	public void setInterval(float interval) {
		this.interval = interval;
	}
	
	/**
	 * Shows the amount and value, for example a value of 1.25 appears after " @ ".
	 */
	@Override
	public String toString() {
		return getAmount() + " @ " + getValue();
	}
}

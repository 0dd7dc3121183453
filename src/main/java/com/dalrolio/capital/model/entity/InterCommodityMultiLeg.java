/*
 * Defines a multi-leg whose legs are on different base assets. It stores one base asset and one
 * tick ratio per leg next to the data kept by MultiLeg. Its display name is built from the legs
 * before the superclass is constructed, and the name format depends on a global property. Its
 * description pairs each leg's month index with that leg's base asset.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.entity.tradabledescription.InterCommodityMultiLegDescription;
import com.dalrolio.capital.model.entity.tradabledescription.TradableDescription;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.utils.GlobalProperties;

public class InterCommodityMultiLeg extends MultiLeg {
	protected final BaseAsset[] baseAssets;
	protected final float[] tickRatio;
	
	public InterCommodityMultiLeg(String id,Exchange exchange, BaseAsset mainBaseAsset,
			BaseAsset[] baseAssets,
			MonthSettingsImpl[] monthSettings, BuySell[] actions, Future[] futures,
			float[] quantities, float[] tickRatio, MultiLegMarket multiLegMarket) {
		super(id,createName(baseAssets, monthSettings, actions),exchange, mainBaseAsset,
				MultiLegType.InterCommodity, monthSettings, actions,
				futures, quantities, multiLegMarket);
		this.baseAssets = baseAssets;
		this.tickRatio = tickRatio;
	}
	
	public BaseAsset[] getBaseAssets() {
		return baseAssets;
	}
	
	/**
	 * Out-of-range indexes return null instead of throwing.
	 */
	public BaseAsset getBaseAsset(int index) {
		if (0 <= index && index < baseAssets.length)
			return baseAssets[index];
		else
			return null;
	}

	public float[] getTickRatio() {
		return tickRatio;
	}
	
	/**
	 * Out-of-range indexes return -1, which callers must tell apart from a real ratio.
	 */
	public float getTickRatio(int index) {
		if (0 <= index && index < tickRatio.length)
			return tickRatio[index];
		else
			return -1;
	}
	
	/**
	 * Must be static because it runs as a super() argument, before this object's fields exist. It
	 * loops over monthSettings and indexes baseAssets and actions by the same index, so those
	 * arrays must be at least as long.
	 */
	private static String createName(BaseAsset[] baseAssets, MonthSettingsImpl[] monthSettings,
			BuySell[] actions) {
		boolean first = true;
		StringBuilder str = new StringBuilder();
		if (!GlobalProperties.getInstance().isBTSForInterest()) {
			for (int i = 0; i < monthSettings.length; i++) {
				if (!first)
					str.append(" ");
				else
					first = false;
				
				// Base asset names are cut to four characters, e.g. "GOLD1" becomes "GOLD", while
				// shorter names stay whole.
				String baName = (4 < baseAssets[i].getName().length() ?
						baseAssets[i].getName().substring(0, 4) :
						baseAssets[i].getName());
				
				// Each leg gives "name action-char month", with legs joined by single spaces.
				str.append(baName).append(" ").append(actions[i].getChar())
				   .append(" ").append(monthSettings[i].getMonth());
			}
		} else {
			for (int i = 0; i < monthSettings.length; i++) {
				if (!first)
					str.append(" ");
				else
					first = false;
				
				String baName = (4 < baseAssets[i].getName().length() ?
						baseAssets[i].getName().substring(0, 4) :
						baseAssets[i].getName());
				
				// Only a four-character result ending in "_" shrinks, e.g. "XYZ_" becomes "XYZ"; a
				// three-character name ending in "_" stays the same.
				if (baName.endsWith("_"))
					baName = baName.substring(0, 3);
				
				// This format gives "name monthYear-digit" per leg, using the fourth character of
				// the year string (the last digit of a four-digit year), with no action char.
				str.append(baName).append(" ").append(monthSettings[i].getMonth())
				   .append(monthSettings[i].getYear().charAt(3));
			}
		}
		
		return str.toString();
	}

	@Override
	public boolean isParallel(Tradable other) {
		// Parallel only to another inter-commodity multi-leg that also passes MultiLeg's parallel
		// check.
		return ((other instanceof InterCommodityMultiLeg) && super.isParallel(other));
	}

	@Override
	public TradableDescription createDescription() {
		// A new array is passed, so the description does not hold this leg's own array. It is
		// filled only for indexes below monthSettings.length.
		BaseAsset[] baseAssets = new BaseAsset[this.baseAssets.length];

		int[] indexes = new int[monthSettings.length];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = monthSettings[i].getIndex();
			baseAssets[i] = this.baseAssets[i];
		}
		
		return new InterCommodityMultiLegDescription(baseAssets, indexes);
	}
}

/*
 * Holds default unit sizes per base asset for options and futures in two static maps, preset for
 * several assets, whose setters add or overwrite entries for the whole process. Getters fall back
 * to 1 for any asset not in the map.
 */
package com.dorrovan.mmm.modules.utils;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.HashMap;
import java.util.Map;

public class UnitSizeHelper {
	
	private final static Map<BaseAsset, Float> defaultOptionUnitSizes = new HashMap<>();
	private final static Map<BaseAsset, Float> defaultFutureUnitSizes = new HashMap<>();

	static {
		defaultOptionUnitSizes.put(TABaseAsset.DAX, 20f);
		defaultOptionUnitSizes.put(TABaseAsset.ESX, 25f);
		defaultOptionUnitSizes.put(TABaseAsset.MINISP, 12f);
	
		defaultOptionUnitSizes.put(TABaseAsset.FTSE, 9f);
		defaultOptionUnitSizes.put(TABaseAsset.CAC, 12f);
		defaultOptionUnitSizes.put(TABaseAsset.TA25, 10f);
		defaultOptionUnitSizes.put(TABaseAsset.MININD100, 18f);

		// Futures start with the same values as options but live in a separate map, so setting one
		// kind leaves the other unchanged.
		defaultFutureUnitSizes.put(TABaseAsset.DAX, 20f);
		defaultFutureUnitSizes.put(TABaseAsset.ESX, 25f);
		defaultFutureUnitSizes.put(TABaseAsset.MINISP, 12f);
	
		defaultFutureUnitSizes.put(TABaseAsset.FTSE, 9f);
		defaultFutureUnitSizes.put(TABaseAsset.CAC, 12f);
		defaultFutureUnitSizes.put(TABaseAsset.TA25, 10f);
		defaultFutureUnitSizes.put(TABaseAsset.MININD100, 18f);
	}
	
	public static float getOptionUnitSize(BaseAsset baseAsset) {
		// Checked with containsKey so an absent asset yields 1 rather than unboxing a null Float.
		return defaultOptionUnitSizes.containsKey(baseAsset) ? defaultOptionUnitSizes.get(baseAsset) : 1f;
	}
	
	public static void setOptionUnitSize(BaseAsset baseAsset, float unitSize) {
		defaultOptionUnitSizes.put(baseAsset, unitSize);
	}
	
	public static float getFutureUnitSize(BaseAsset baseAsset) {
		return defaultFutureUnitSizes.containsKey(baseAsset) ? defaultFutureUnitSizes.get(baseAsset) : 1f;
	}
	
	public static void setFutureUnitSize(BaseAsset baseAsset, float unitSize) {
		defaultFutureUnitSizes.put(baseAsset, unitSize);
	}
	
}

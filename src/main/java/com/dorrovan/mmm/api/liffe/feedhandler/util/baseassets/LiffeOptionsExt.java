/*
 * Holds the Liffe options settings for a base asset, together with a table that maps weekly
 * product symbols to option period types.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.markets.options.OptionPeriodType;

import java.util.HashMap;
import java.util.Map;

public class LiffeOptionsExt {

	public final String symbol;
	public final LiffeStreamId streamId;
	public final float liffeStep;
	public final float strikeStep;

	/**
	 * Stays empty when no week ids are given.
	 */
	public Map<String, OptionPeriodType> weeklyProducts = new HashMap<String, OptionPeriodType>();

	public LiffeOptionsExt(String symbol, LiffeStreamId streamId, float liffeStep, float strikeStep) {
		this(symbol, streamId, liffeStep, strikeStep, null, null);
	}

	public LiffeOptionsExt(String symbol, LiffeStreamId streamId, float liffeStep, float strikeStep, String weeklyProductId, Integer[] weekIds) {
		this.symbol = symbol;
		this.streamId = streamId;
		this.liffeStep = liffeStep;
		this.strikeStep = strikeStep;
		if (weekIds != null) {
			for (int i=0 ; i < weekIds.length ; i++){
				// The period type comes from the position in the array, not from the week id. With
				// "AX" and {1,2,4,5}, AX4 maps to getByIndex(3).
				weeklyProducts.put(weeklyProductId + String.valueOf(weekIds[i]), OptionPeriodType.getByIndex(i+1));
			}
		}
	}

	public OptionPeriodType getPeriodTypeByProductSymbol(String symbol){
		// Scans the keys for an exact match and returns null for any symbol that is not a weekly
		// product.
		for(String liffeWeeklyProduct : weeklyProducts.keySet()){
			if (liffeWeeklyProduct.equals(symbol)){
				return weeklyProducts.get(liffeWeeklyProduct);
			}
		}
		return null;
	}
}

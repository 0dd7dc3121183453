/*
 * Extension for Ukraine tradables, holding the feed's instrument code and, for stocks, the minimum
 * price step.
 */
package com.dorrovan.mmm.api.ukraine.feed;

import com.dalrolio.capital.model.entity.TradableExt;

public class UkraineTradableExt implements TradableExt {
	
	public final String code;
	public float stepForStock = 0F; 
	
	public UkraineTradableExt(String code) {
		this.code = code;
	}
}

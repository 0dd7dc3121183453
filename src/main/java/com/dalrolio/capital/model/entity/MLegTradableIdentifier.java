/*
 * An identifier for multi-leg tradables: its type is always multiLeg, and it also keeps the one
 * base asset given at construction.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class MLegTradableIdentifier extends TradableIdentifier {
	private final BaseAsset baseAsset;
	
	public MLegTradableIdentifier(String stringId, String name, Exchange exchange,
			BaseAsset baseAsset) {
		super(stringId, name, TradableType.multiLeg, exchange);
		this.baseAsset = baseAsset;
	}
	
	public BaseAsset getBaseAsset() {
		return this.baseAsset;
	}
}

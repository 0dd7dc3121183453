/*
 * A tradable identifier fixed to the future type that also carries the base asset, which Future
 * reads back when it resolves market depth.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class FutureTradableIdentifier extends TradableIdentifier
{
	private final BaseAsset baseAsset;

	public FutureTradableIdentifier(String stringId, String name, Exchange exchange, BaseAsset baseAsset)
	{
		super(stringId, name, TradableType.future, exchange);
		this.baseAsset = baseAsset;
	}

	public BaseAsset getBaseAsset()
	{
		return baseAsset;
	}

}

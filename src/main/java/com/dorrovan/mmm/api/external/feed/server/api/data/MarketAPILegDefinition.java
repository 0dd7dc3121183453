/*
 * One leg of a multi-leg security: a future's definition plus its ratio and buy or sell side.
 */
package com.dorrovan.mmm.api.external.feed.server.api.data;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.enums.BuySell;

public class MarketAPILegDefinition extends MarketAPIAbstractDefinition
{
	public Float ratio;
	public BuySell side;

	public MarketAPILegDefinition(Future future, float ratio, BuySell side)
	{
		super(future);
		this.ratio = ratio;
		this.side = side;
	}
}

/*
 * Security definition sent to clients, built from a stock, future, option or multi-leg instrument.
 * Only the multi-leg constructor adds to the legs list; the other kinds leave it empty.
 */
package com.dorrovan.mmm.api.external.feed.server.api.data;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.LinkedList;
import java.util.List;

public class MarketAPISecurityDefinition extends MarketAPIAbstractDefinition
{
	public List<MarketAPILegDefinition> legs = new LinkedList<>();
	
	public MarketAPISecurityDefinition(Stock stock, BaseAsset baseAsset)
	{
		super(stock, baseAsset);
	}

	public MarketAPISecurityDefinition(Future future)
	{
		super(future);
	}

	public MarketAPISecurityDefinition(StockOption option)
	{
		super(option);
	}

	public MarketAPISecurityDefinition(MultiLeg multiLeg)
	{
		super(multiLeg);
		this.baseAsset = multiLeg.getBaseAsset();
		// Each leg i becomes a leg definition built from its future, with its quantity as ratio
		// and its action as side, appended in leg order.
		for (int i = 0; i < multiLeg.getNumberOfLegs(); i++)
		{
			legs.add(new MarketAPILegDefinition(multiLeg.getFuture(i), multiLeg.getQuantity(i), multiLeg.getAction(i)));
		}
	}
}

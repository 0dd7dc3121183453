/*
 * Handles dxFeed Order events: after the base class resolves the tradable, processEventInner
 * leaves it unchanged and nothing is forwarded.
 */
package com.dorrovan.mmm.api.dx.processors;

import com.dalrolio.capital.model.entity.Tradable;
import com.dxfeed.api.event.Order;
import com.dorrovan.mmm.model.markets.MarketsManager;

public class DXOrderEventProcessor extends DXEventProcessor<Order> {

	public DXOrderEventProcessor(MarketsManager marketsManager) {
		super(marketsManager);
	}

	@Override
	protected void processEventInner(Order event, Tradable tradable) {
		//TODO currently no use for order event
	}

}

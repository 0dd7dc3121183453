/*
 * Handles dxFeed TimeAndSale events by writing each one to the info log, for any tradable the base
 * class resolves; the tradable itself is not changed.
 */
package com.dorrovan.mmm.api.dx.processors;

import com.dalrolio.capital.model.entity.Tradable;
import com.dxfeed.api.event.TimeAndSale;
import com.dorrovan.mmm.model.markets.MarketsManager;

import org.apache.log4j.Logger;

public class DXTimeAndSaleEventProcessor extends DXEventProcessor<TimeAndSale> {

	private static final Logger log = Logger.getLogger(DXTimeAndSaleEventProcessor.class);

	public DXTimeAndSaleEventProcessor(MarketsManager marketsManager) {
		super(marketsManager);
	}

	@Override
	protected void processEventInner(TimeAndSale event, Tradable tradable) {
		log.info(event);
	}

}

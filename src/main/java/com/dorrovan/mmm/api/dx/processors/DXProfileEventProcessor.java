/*
 * Maps dxFeed Profile events onto a tradable's trading phase. A halted profile sets TradingBreak
 * and logs the halt window and reason; any other profile sets Normal, which also ends an earlier
 * break.
 */
package com.dorrovan.mmm.api.dx.processors;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dxfeed.api.event.Profile;
import com.dorrovan.mmm.model.markets.MarketsManager;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class DXProfileEventProcessor extends DXEventProcessor<Profile> {

	private static final Logger log = Logger.getLogger(DXProfileEventProcessor.class);
	
	public DXProfileEventProcessor(MarketsManager marketsManager) {
		super(marketsManager);
	}

	@Override
	protected void processEventInner(Profile event, Tradable tradable) {
		if (event.isTradingHalted()) {
			tradable.setTradingPhase(TradingPhase.TradingBreak);
			// The halt times are epoch milliseconds, wrapped in Joda DateTime so the log shows
			// readable times.
			log.info("Trading halted for tradable " + tradable.getName() + ", startTime=" + new DateTime(event.getHaltStartTime()) + 
					", endTime=" + new DateTime(event.getHaltEndTime()) + ", reason=" + event.getStatusReason());
		} else {
			tradable.setTradingPhase(TradingPhase.Normal);
		}
	}

}

/*
 * Base for handlers that apply one kind of dxFeed event to the Tradable its symbol names.
 * processEvent looks the symbol up in the MarketsManager and passes event and tradable to the
 * subclass's processEventInner. An event whose symbol has no tradable is only logged as an error.
 */
package com.dorrovan.mmm.api.dx.processors;

import com.dalrolio.capital.model.entity.Tradable;
import com.dxfeed.api.event.Event;
import com.dorrovan.mmm.model.markets.MarketsManager;

import org.apache.log4j.Logger;

public abstract class DXEventProcessor<T extends Event> {
	
	private static final Logger log = Logger.getLogger(DXEventProcessor.class);

	protected final MarketsManager marketsManager;
	
	protected DXEventProcessor(MarketsManager marketsManager) {
		this.marketsManager = marketsManager;
	}

	public final void processEvent(T event) {
		Tradable tradable = marketsManager.getTradable(event.getEventSymbol());
		if (tradable == null) {
			log.error("Should not reach here - event without tradable, symbol=" + event.getEventSymbol());
		} else {
			processEventInner(event, tradable);
		}
	}

	protected abstract void processEventInner(T event, Tradable tradable);

	/**
	 * dxFeed sends NaN for a field with no value, so subclasses call this before copying a price.
	 */
	protected boolean validateNumber(float num) {
		return !Float.isNaN(num);
	}
}

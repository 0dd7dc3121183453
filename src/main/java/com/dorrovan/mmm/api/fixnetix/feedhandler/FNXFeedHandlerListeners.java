/*
 * Holds the three listener groups the parsers publish to and sorts each incoming
 * FeedHandlerListener into them.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler;

import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;

public class FNXFeedHandlerListeners {

	public final TradableChangeListeners tradableChange = new TradableChangeListeners();
	public final TickerChangeListeners tickerChange = new TickerChangeListeners();
	public final RawBidAskChangeListeners rawBidAskChange = new RawBidAskChangeListeners();
	
	/**
	 * A listener that implements several of the interfaces joins every matching group, and one
	 * that implements none is ignored; registerLogic decides its position in each group.
	 */
	public void register(RegisterLogic registerLogic, FeedHandlerListener... fhls) {
		for (FeedHandlerListener fhl : fhls) {
			if (fhl instanceof TradableChangeListener) {
				registerLogic.register(tradableChange, (TradableChangeListener) fhl);
			}
			if (fhl instanceof TickerChangeListener) {
				registerLogic.register(tickerChange, (TickerChangeListener) fhl);
			}
			if (fhl instanceof RawBidAskChangeListener) {
				registerLogic.register(rawBidAskChange, (RawBidAskChangeListener) fhl);
			}
		}
	}

}

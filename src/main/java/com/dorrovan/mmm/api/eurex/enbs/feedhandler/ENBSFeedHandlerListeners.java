/*
 * Keeps one listener list per feed-handler event kind and sorts incoming listeners into them by
 * the interfaces they implement. RegisterLogic decides whether a listener goes at the front or the
 * back of each list.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler;

import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TenderTickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TenderTickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;

public class ENBSFeedHandlerListeners {

	/**
	 * The lists are public and final, so feed code reads them directly to dispatch events.
	 */
	public final TradableChangeListeners tradableChange = new TradableChangeListeners();
	public final TickerChangeListeners tickerChange = new TickerChangeListeners();
	public final TenderTickerChangeListeners tenderTickerChange = new TenderTickerChangeListeners();
	public final RawBidAskChangeListeners rawBidAskChange = new RawBidAskChangeListeners();

	/**
	 * The checks are separate ifs, so a listener that implements both TickerChangeListener and
	 * RawBidAskChangeListener lands in both lists, and one that implements none of the four
	 * interfaces is skipped.
	 */
	public void register(RegisterLogic registerLogic, FeedHandlerListener... fhls) {
		for (FeedHandlerListener fhl : fhls) {
			if (fhl instanceof TradableChangeListener) {
				registerLogic.register(tradableChange, (TradableChangeListener)fhl);
			}
			if (fhl instanceof TenderTickerChangeListener) {
				registerLogic.register(tenderTickerChange, (TenderTickerChangeListener)fhl);
			}
			if (fhl instanceof TickerChangeListener) {
				registerLogic.register(tickerChange, (TickerChangeListener)fhl);
			}
			if (fhl instanceof RawBidAskChangeListener) {
				registerLogic.register(rawBidAskChange, (RawBidAskChangeListener)fhl);
			}
		}
	}
}

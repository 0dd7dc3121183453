/*
 * Holds one listener collection per feed-handler event kind and routes new listeners into them.
 * The register method checks each listener against every event interface and passes the matching
 * collection and the cast listener to the supplied RegisterLogic. A listener that implements
 * several interfaces therefore ends up in several collections. The collections are created with
 * the instance and exposed as final fields, so event sources read the same objects that register
 * fills.
 */
package com.dorrovan.mmm.api.sivron.feedhandler;

import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TenderTickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TenderTickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.signals.AtomicChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.signals.AtomicChangeListeners;

public class SivronFeedHandlerListeners
{
	public final FixDataListeners fixData = new FixDataListeners();
	public final TradableChangeListeners tradableChange = new TradableChangeListeners();
	public final TickerChangeListeners tickerChange = new TickerChangeListeners();
	public final AtomicChangeListeners atomicChange = new AtomicChangeListeners();
	public final TenderTickerChangeListeners tenderTickerChange = new TenderTickerChangeListeners();
	public final TradingPhaseChangeListeners phaseChange = new TradingPhaseChangeListeners();
	public final RawBidAskChangeListeners rawBidAskChange = new RawBidAskChangeListeners();

	/**
	 * The checks are independent ifs, not else-ifs, so a listener implementing both
	 * TickerChangeListener and AtomicChangeListener is registered twice, once in each collection.
	 * A null element or a listener implementing none of the seven interfaces is skipped, since
	 * instanceof is false for it. An empty argument list registers nothing.
	 */
	public void register(RegisterLogic registerLogic, FeedHandlerListener ... fhls)
	{
		for (FeedHandlerListener fhl : fhls) {
			if (fhl instanceof FixDataListener) { registerLogic.register(fixData, (FixDataListener)fhl); }
			if (fhl instanceof TradableChangeListener) { registerLogic.register(tradableChange, (TradableChangeListener)fhl); }
			if (fhl instanceof TickerChangeListener) { registerLogic.register(tickerChange, (TickerChangeListener)fhl); }
			if (fhl instanceof AtomicChangeListener) { registerLogic.register(atomicChange, (AtomicChangeListener)fhl); }
			if (fhl instanceof TenderTickerChangeListener) { registerLogic.register(tenderTickerChange, (TenderTickerChangeListener)fhl); }
			if (fhl instanceof TradingPhaseChangeListener) { registerLogic.register(phaseChange, (TradingPhaseChangeListener)fhl); }
			if (fhl instanceof RawBidAskChangeListener) { registerLogic.register(rawBidAskChange, (RawBidAskChangeListener)fhl); }
		}
	}


}

/*
 * Holds one listener group per callback kind. The feed handler passes several of these groups to
 * its parser at construction, and register adds incoming listeners to them. Because the fields are
 * final, the parser keeps seeing the same groups as listeners are added later.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler;

import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedErrorsListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedErrorsListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.ImpliedChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.ImpliedChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.IndicatorChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.IndicatorChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;

public class IDFeedHandlerListeners {

	/**
	 * Each group is created once here. Objects holding a group see every later registration made
	 * through register.
	 */
	public final TradableChangeListeners tradableChange = new TradableChangeListeners();	
	public final ImpliedChangeListeners impliedChange = new ImpliedChangeListeners(); 
	public final TickerChangeListeners tickerChange = new TickerChangeListeners();
	public final TradingPhaseChangeListeners tradingPhaseListener = new TradingPhaseChangeListeners();
	public final RawBidAskChangeListeners rawBidAskChange = new RawBidAskChangeListeners();
	public final IndicatorChangeListeners indicatorChangeListener = new IndicatorChangeListeners();
	public final FixDataListeners fixDataListener = new FixDataListeners();
	public final FeedErrorsListeners feedErrorsListeners = new FeedErrorsListeners();
	
	/**
	 * The registerLogic argument decides where each listener goes within a group, first or last.
	 * Each listener in the array is handled in turn.
	 */
	public void register(RegisterLogic registerLogic, FeedHandlerListener ... fhls) {
		for(FeedHandlerListener fhl : fhls) {
			// The checks are independent ifs rather than else-ifs. A listener implementing several
			// interfaces, such as TradableChangeListener and TickerChangeListener, is added to
			// every matching group, and one matching none is silently ignored.
			if(fhl instanceof TradableChangeListener) registerLogic.register(this.tradableChange, (TradableChangeListener) fhl);
			// This line tests against the single-listener interface, like the other
			// lines here.
			if(fhl instanceof ImpliedChangeListener) registerLogic.register(this.impliedChange, (ImpliedChangeListener) fhl);
			if(fhl instanceof TickerChangeListener) registerLogic.register(this.tickerChange, (TickerChangeListener) fhl);
			if(fhl instanceof RawBidAskChangeListener) registerLogic.register(this.rawBidAskChange, (RawBidAskChangeListener) fhl);
			if(fhl instanceof TradingPhaseChangeListener) registerLogic.register(this.tradingPhaseListener, (TradingPhaseChangeListener) fhl);
			if(fhl instanceof IndicatorChangeListener) registerLogic.register(this.indicatorChangeListener, (IndicatorChangeListener) fhl);
			if(fhl instanceof FixDataListener) registerLogic.register(this.fixDataListener, (FixDataListener) fhl);
			if(fhl instanceof FeedErrorsListener) registerLogic.register(this.feedErrorsListeners, (FeedErrorsListener) fhl);
		}		
	}
}

/*
 * Groups feed handler listeners into separate collections for tradable changes, ticker changes and
 * raw bid/ask changes.
 */
package com.dorrovan.mmm.api.clientserver.feedhandler;

import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;

public class CSFeedHandlerListeners {
    public final TradableChangeListeners tradableChange = new TradableChangeListeners();
    public final TickerChangeListeners tickerChange = new TickerChangeListeners();
    public final RawBidAskChangeListeners rawBidAskChange = new RawBidAskChangeListeners();

    /**
     * Each listener is checked against all three interfaces independently. One implementing
     * several is added to each matching collection, and one implementing none is ignored.
     * registerLogic decides where in a collection it goes. A null element fails every instanceof
     * test and is skipped.
     */
    public void register(RegisterLogic registerLogic, FeedHandlerListener... fhls) {
        for (FeedHandlerListener fhl : fhls) {
            if (fhl instanceof TradableChangeListener) registerLogic.register(tradableChange, (TradableChangeListener) fhl);
            if (fhl instanceof TickerChangeListener) registerLogic.register(tickerChange, (TickerChangeListener) fhl);
            if (fhl instanceof RawBidAskChangeListener) registerLogic.register(rawBidAskChange, (RawBidAskChangeListener) fhl);
        }
    }
}

/*
 * Holds one listener collection for each kind of feed-handler event and sorts incoming listeners
 * into them by the interfaces they implement. Event producers dispatch to a single kind at a time;
 * for example, RawBidAskChangeDispatcher takes a RawBidAskChangeListeners such as rawBidAskChange.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler;

import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedErrorsListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedErrorsListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.ImpliedChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.ImpliedChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.IndicatorChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.IndicatorChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.SettlementChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.SettlementChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;

public class FeedHandlerListeners {

    private FeedHandlerType feedHandlerType;

    public FeedHandlerListeners(FeedHandlerType feedHandlerType) {
        this.feedHandlerType = feedHandlerType;
    }

    /**
     * The collections are created once per instance and never replaced, so references taken by
     * callers stay valid for the instance's lifetime.
     */
    public final com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners tradableChange = new TradableChangeListeners();
    public final com.dorrovan.mmm.api.gen.fh.listeners.ImpliedChangeListeners impliedChange = new ImpliedChangeListeners();
    public final com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners tickerChange = new TickerChangeListeners();
    public final com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners rawBidAskChange = new RawBidAskChangeListeners();
    public final com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners tradingPhaseChange = new TradingPhaseChangeListeners();

    public final com.dorrovan.mmm.api.gen.fh.listeners.FeedErrorsListeners feedErrorsListeners = new FeedErrorsListeners();
    public final com.dorrovan.mmm.api.gen.fh.listeners.SettlementChangeListeners settlementChange = new SettlementChangeListeners();
    public final com.dorrovan.mmm.api.gen.fh.listeners.IndicatorChangeListeners indicatorChangeListener = new IndicatorChangeListeners();
    public final com.dorrovan.mmm.api.gen.fh.listeners.FixDataListeners fixDataListener = new FixDataListeners();

    /**
     * Each test is a separate if rather than an else-if, so a listener is registered in every
     * collection whose interface it implements. For example, one implementing both
     * TickerChangeListener and FeedErrorsListener lands in tickerChange and feedErrorsListeners. A
     * listener implementing none of the nine interfaces is ignored without error, and an empty
     * argument list registers nothing. Where each listener goes within a collection is left to the
     * given RegisterLogic, applied in argument order.
     */
    public void register(RegisterLogic registerLogic, FeedHandlerListener... fhls) {
        for (FeedHandlerListener fhl : fhls) {
            if (fhl instanceof TradableChangeListener) {
                registerLogic.register(tradableChange, (TradableChangeListener) fhl);
            }

            if (fhl instanceof ImpliedChangeListener) {
                registerLogic.register(impliedChange, (ImpliedChangeListener) fhl);
            }

            if (fhl instanceof TickerChangeListener) {
                registerLogic.register(tickerChange, (TickerChangeListener) fhl);
            }

            if (fhl instanceof RawBidAskChangeListener) {
                registerLogic.register(rawBidAskChange, (RawBidAskChangeListener) fhl);
            }

            if (fhl instanceof TradingPhaseChangeListener) {
                registerLogic.register(tradingPhaseChange, (TradingPhaseChangeListener) fhl);
            }

            if (fhl instanceof IndicatorChangeListener) {
                registerLogic.register(indicatorChangeListener, (IndicatorChangeListener) fhl);
            }

            if (fhl instanceof FixDataListener) {
                registerLogic.register(fixDataListener, (FixDataListener) fhl);
            }

            if (fhl instanceof FeedErrorsListener) {
                registerLogic.register(feedErrorsListeners, (FeedErrorsListener) fhl);
            }

            if (fhl instanceof SettlementChangeListener) {
                registerLogic.register(settlementChange, (SettlementChangeListener) fhl);
            }

        }
    }
}

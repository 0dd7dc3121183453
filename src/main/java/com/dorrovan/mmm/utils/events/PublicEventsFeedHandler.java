/*
 * Adapts feed handler listener callbacks for one named feed into calls on the threaded module
 * manager, which receives the events from every listener interface this class implements. Most
 * methods add the feed name given at construction, but the feed error and latency callbacks pass
 * their own arguments instead. The class keeps no state beyond the manager and the feed name, and
 * it forwards each call on the caller's thread without catching exceptions.
 */
package com.dorrovan.mmm.utils.events;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedErrorsListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListener;
import com.dorrovan.mmm.api.gen.fh.listeners.ImpliedChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.SettlementChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TenderTickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListener;
import com.dorrovan.mmm.model.TenderTicker;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.modules.ModuleManagerThreaded;
import com.dorrovan.mmm.utils.BarakTimestamp;

/**
 * T is the tradable type the feed reports. Tradable, implied and settlement events carry T through
 * to the manager, while ticker, phase and error events do not depend on it.
 */
public class PublicEventsFeedHandler<T extends Tradable> implements TradableChangeListener<T>, ImpliedChangeListener<T>, TickerChangeListener, TradingPhaseChangeListener, FeedErrorsListener, SettlementChangeListener<T>, FixDataListener, TenderTickerChangeListener {

    private ModuleManagerThreaded moduleManager;
    private String feedName;

    public PublicEventsFeedHandler(ModuleManagerThreaded moduleManager, String feedName) {
        this.moduleManager = moduleManager;
        this.feedName = feedName;
    }

    @Override
    public void tradableChanged(T tradable, BidAskChange bidAskChange, BarakTimestamp timestamp) {
        moduleManager.tradableChanged(tradable, bidAskChange, timestamp, feedName);
    }

    /**
     * The feedName passed on here is the callback's own parameter, which shadows the field, so the
     * manager gets whatever name the caller supplies rather than this handler's feed name.
     */
    @Override
    public void feedErrorOccurred(String feedName, int id, String description) {
        moduleManager.feedErrorOccurred(feedName, id, description);
    }

    /**
     * Unlike feedErrorOccurred, the resolved event carries no name of its own, so the field's feed
     * name is added.
     */
    @Override
    public void feedErrorResolved(int id, String description) {
        moduleManager.feedErrorResolved(id, description, feedName);
    }

    /**
     * The latency callbacks identify their source by FeedHandlerType and pass no feed name.
     */
    @Override
    public void highLatencyReached(FeedHandlerType feedHandlerType, double latencyMillis) {
        moduleManager.highLatencyReached(feedHandlerType, latencyMillis);
    }

    @Override
    public void highLatencyEnded(FeedHandlerType feedHandlerType) {
        moduleManager.highLatencyEnded(feedHandlerType);
    }

    @Override
    public void persistentHighLatencyReached(FeedHandlerType feedHandlerType) {
        moduleManager.persistentHighLatencyReached(feedHandlerType);
    }

    @Override
    public void impliedChanged(T tradable, BidAskChange bidAskChange, BarakTimestamp timestamp) {
        moduleManager.impliedChanged(tradable, bidAskChange, timestamp, feedName);
    }

    @Override
    public void settlementChanged(T tradable) {
        moduleManager.settlementChanged(tradable, feedName);
    }

    @Override
    public void tickerChanged(Ticker ticker, BarakTimestamp timestamp) {
        moduleManager.tickerChanged(ticker, timestamp, feedName);
    }

    @Override
    public void tradingPhaseChanged(TradableRegistry market, TradingPhase newTradingPhase, TradableType marketType) {
        moduleManager.tradingPhaseChanged(market, newTradingPhase, marketType, feedName);
    }

    /**
     * Overload for a single tradable's phase change, unlike the market-wide overload above, which
     * also carries the market and its type.
     */
    @Override
    public void tradingPhaseChanged(Tradable tradable) {
        moduleManager.tradingPhaseChanged(tradable, feedName);
    }

    @Override
    public void stockBasePricesChanged() {
        moduleManager.stockBasePricesChanged(feedName);
    }

    @Override
    public void tenderTickerChanged(TenderTicker tenderTicker) {
        moduleManager.tenderTickerChanged(tenderTicker, feedName);
    }

}

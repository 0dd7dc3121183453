/*
 * Connects to dxFeed, loads fixed data for the tradable groups, then subscribes to Trade, Profile,
 * Quote and Summary events for every stock and option tradable id, handing each event to a
 * per-type processor. connect() creates the endpoint and calls connected(), which processes fixed
 * data and then either waits on LoginHelper or initializes markets, subscribes and schedules
 * notifyConnected on the GlobalTimer. registerTradableGroups later adds groups by loading their
 * fixed data, rebuilding the symbol set and pushing it into the existing subscriptions.
 * subscriptionsList and symbols are shared state set by subscribe(), so registerTradableGroups
 * expects subscribe() to have run first.
 */
package com.dorrovan.mmm.api.dx;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dxfeed.api.DXEndpoint;
import com.dxfeed.api.DXFeed;
import com.dxfeed.api.DXFeedEventListener;
import com.dxfeed.api.DXFeedSubscription;
import com.dxfeed.api.event.Event;
import com.dxfeed.api.event.Profile;
import com.dxfeed.api.event.Quote;
import com.dxfeed.api.event.Summary;
import com.dxfeed.api.event.Trade;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.dx.processors.DXEventProcessor;
import com.dorrovan.mmm.api.dx.processors.DXProfileEventProcessor;
import com.dorrovan.mmm.api.dx.processors.DXQuoteEventProcessor;
import com.dorrovan.mmm.api.dx.processors.DXSummaryEventProcessor;
import com.dorrovan.mmm.api.dx.processors.DXTradeEventProcessor;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class DXFeedHandler extends FeedHandler implements ConnectionListener {
    private static final Logger log = Logger.getLogger(DXFeedHandler.class);

    /**
     * Its start() result decides whether postFixDataProcessing continues inline or returns to
     * await a callback.
     */
    private final LoginHelper loginHelper;

    /**
     * Set in connect() and used by subscribe() to create every subscription.
     */
    private DXFeed feed;
    /**
     * Collects listener registrations; the event processors are handed its tickerChange,
     * rawBidAskChange and tradableChange members.
     */
    private final IDFeedHandlerListeners listeners = new IDFeedHandlerListeners();
    /**
     * Kept only for disconnect(). If connect() never ran, it is null, and the resulting exception
     * is caught and logged there.
     */
    private DXEndpoint dxEndpoint;

    /**
     * Holds the four subscriptions created by subscribe(), which registerTradableGroups later
     * updates with the rebuilt symbols.
     */
    public List<DXFeedSubscription> subscriptionsList;
    public Collection<String> symbols;

    public DXFeedHandler(TheOnlyTradingConnection tradingConnection,
            ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups,
            LoginData loginData) {
        super(tradingConnection, moduleManager, tradableGroups);
        this.loginHelper = new LoginHelper(loginData, true);
    }

    @Override
    public void registerLast(FeedHandlerListener... fhls) {
        this.listeners.register(RegisterLogic.last, fhls);
    }

    @Override
    public void registerFirst(FeedHandlerListener... fhls) {
        this.listeners.register(RegisterLogic.first, fhls);
    }

    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.dx;
    }

    @Override
    public void connect() {
        try {
            dxEndpoint = DXEndpoint.create();
            // Any failure here, including a PlatformException thrown from connected() during
            // fixed-data processing, is caught and rewrapped as a fatal PlatformException.
            feed = dxEndpoint.connect(DXProperties.instance.getAddress()).getFeed();

            connected();
        } catch (Exception ex) {
            throw new PlatformException("Error trying to connect to DXFeed.",
                    ExceptionSeverity.fatal, ex);
        }
    }

    @Override
    public void disconnect() {
        try {
            dxEndpoint.disconnect();
        } catch (Exception ex) {
            log.error("Error trying to disconnect DXFeedHandler.", ex);
        }
    }

    @Override
    public void connected() {
        try {
            processFixedData();
        } catch (IOException ex) {
            throw new PlatformException("Error processing DXFeed fix data",
                    ExceptionSeverity.fatal, ex);
        }
    }

    @Override
    public void registerTradableGroups(Set<TradableGroup> newTradableGroups, final ConnectionListener connectionListener) {
        // The superclass registers the groups first; fixed data is then processed only for the new
        // groups, while strike pruning and market initialization run over all markets again.
        super.registerTradableGroups(newTradableGroups, connectionListener);

        try {
            // process new fixed data
            if (!DXFixDataProcessor.processFixedData(marketsManager, newTradableGroups, indicesAndWeights)) {
                throw new PlatformException("DXFeed is missing requested fixed data");
            }

            OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);
            marketsManager.initializeMarkets(this);

            // resubscribe with all symbols
            for (DXFeedSubscription dxFeedSubscription : subscriptionsList) {
                dxFeedSubscription.removeSymbols(symbols);
            }

            symbols = createSymbolsList();

            for (DXFeedSubscription dxFeedSubscription : subscriptionsList) {
                dxFeedSubscription.setSymbols(symbols);
            }

            // The caller's listener is notified from the timer with zero delay rather than inline,
            // matching the notifyConnected path.
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    connectionListener.connected();
                }
            }, 0);

        } catch (IOException e) {
            // Unlike the connect path, this wraps the IOException without a fatal severity.
            throw new PlatformException("DXFeed can't register to new tradable groups", e);
        }
    }

    private void processFixedData() throws IOException {
        // Runs for all registered tradable groups; missing data aborts before any login, market
        // setup or subscription.
        if (!DXFixDataProcessor.processFixedData(marketsManager, marketsManager.getTradableGroups(), indicesAndWeights)) {
            throw new PlatformException("DXFeed is missing requested fixed data");
        }

        postFixDataProcessing();
    }

    private void postFixDataProcessing() {
        loginHelper.showUI();
        // A true result skips strike pruning, market initialization, subscription and the
        // connected notification here.
        if (loginHelper.start(marketsManager.getTradableGroups())) {
            return; // waiting for LoginHelper callback with to continue
        }

        // remove non-symmetrical (call, put) strikes
        OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);

        marketsManager.initializeMarkets(this);

        subscribe(); // this assumes fixed data was received

        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                notifyConnected(); // notify after all feeds thread returns
            }
        }, 0);
    }

    private void subscribe() {
        // subscribe to all instruments
        symbols = createSymbolsList();
        subscriptionsList = new ArrayList<>();

        // The Trade processor gets the ticker and raw bid/ask listeners, Quote gets the
        // tradable-change listener, and Profile and Summary get only the markets manager.
        subscriptionsList.add(
                subscribe(Trade.class, new DXTradeEventProcessor(marketsManager,
                        listeners.tickerChange, listeners.rawBidAskChange), symbols));
        subscriptionsList.add(
                subscribe(Profile.class, new DXProfileEventProcessor(marketsManager), symbols));
        subscriptionsList.add(
                subscribe(Quote.class, new DXQuoteEventProcessor(marketsManager,
                        listeners.tradableChange), symbols));
        subscriptionsList.add(
                subscribe(Summary.class, new DXSummaryEventProcessor(marketsManager), symbols));
    }

    private Collection<String> createSymbolsList() {
        // A HashSet drops ids that appear in more than one market, so each symbol is subscribed
        // once.
        Set<String> symbols = new HashSet<>();
        for (OptionsMarket optionsMarket : marketsManager.getOptionsMarkets()) {
            symbols.addAll(optionsMarket.getAllTradableIds());
        }
        symbols.addAll(marketsManager.getStockMarket().getAllTradableIds());
        return symbols;
    }

    private <T extends Event> DXFeedSubscription<T> subscribe(Class<T> eventType,
            final DXEventProcessor<T> processor, Collection<String> symbols) {
        DXFeedSubscription<T> subscription = feed.createSubscription(eventType);
        // Events in a batch go to the processor one at a time in list order; an exception from
        // processEvent stops the rest of that batch.
        subscription.addEventListener(new DXFeedEventListener<T>() {
            @Override
            public void eventsReceived(List<T> events) {
                for (T event : events) {
                    processor.processEvent(event);
                }
            }
        });

        // Symbols are added only after the listener is attached.
        subscription.addSymbols(symbols);
        return subscription;
    }
}

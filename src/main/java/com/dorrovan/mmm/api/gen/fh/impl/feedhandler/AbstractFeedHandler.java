/*
 * Runs a feed handler's start-up in two phases. connect opens the fixed-data feeds that the feed
 * factory builds. When the parser reports the collected fixed data through fixDataCollected, those
 * feeds are closed and the market-data feeds are grouped, subscribed and connected. Subclasses
 * supply the market feeds for each product, the product number of each tradable and, optionally, a
 * base-price file name; that name turns on loading and periodic saving of base prices. disconnect
 * stops the save task, the fixed-data feeds and each market feed.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.FixedDataCollectedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.ParserFactory;
import com.dorrovan.mmm.api.gen.fh.latency.FeedLatencyDetector;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * The type parameter T types the feed factory that builds this handler's feeds.
 */
public abstract class AbstractFeedHandler<T extends AbstractFeedHandler> extends FeedHandler implements
        FixedDataCollectedListener {

    protected static final Logger log = Logger.getLogger(AbstractFeedHandler.class);

    public final FeedHandlerListeners listeners;

    protected final LoginHelper loginHelper;

    protected final FeedFactory<T> feedFactory;
    protected final ParserFactory parserFactory;

    /**
     * Stays null until connect creates the fixed-data feeds, which is why disconnectFixedDataFeeds
     * checks it for null first.
     */
    protected Header<Feed> fixedDataFeeds;

    /**
     * Holds one entry per distinct MarketFeeds. subscribeMarketFeeds fills it, and
     * connectMarketFeeds and disconnect walk it.
     */
    public final Header<MarketFeeds> marketFeeds = new Header<>();

    /**
     * Created lazily by startSaveBasePricesTask and left null when getBasePriceFileName returns
     * null.
     */
    protected ScheduledExecutorService saveExecutor = null;

    /**
     * Set to true once fixed data has arrived, so a later connect does not create the fixed-data
     * feeds again.
     */
    protected boolean fixDataCollected = false;

    /**
     * Stays null until fixDataCollected builds it after login.
     */
    private Map<Integer /* productNum */, List<Tradable>> tradablesByProductNumMap;

    protected FeedLatencyDetector feedLatencyDetector;

    protected AbstractFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager,
                                  Iterable<TradableGroup> tradableGroups, LoginData loginData, FeedFactory<T> feedFactory, ParserFactory parserFactory) {
        super(tradingConnection, moduleManager, tradableGroups);
        this.listeners = new FeedHandlerListeners(getFeedHandlerType());
        this.loginHelper = new LoginHelper(loginData, true);
        this.feedFactory = feedFactory;
        this.parserFactory = parserFactory;
    }

    protected abstract MarketFeeds createMarketFeeds(ProductFeeds productFeeds);

    /**
     * Groups every tradable by its product number. For example, tradables A and B with product 7
     * and C with product 9 give {7: [A, B], 9: [C]}, with each list in iteration order.
     */
    private Map<Integer /* productNum */, List<Tradable>> createTradablesByProductNumMap(MarketsManager marketsManager) {
        Map<Integer /* productNum */, List<Tradable>> tradablesByProducts = new HashMap<Integer /* productNum */, List<Tradable>>();

        Collection<Tradable> allTradables = marketsManager.getAllTradablesFromMasterOfTradables();
        for (Tradable tradable : allTradables) {
            Integer product = getProductNum(tradable);
            if (null != product) {
                List<Tradable> tradables = tradablesByProducts.get(product);
                if (tradables == null) {
                    tradables = new ArrayList<Tradable>();
                    tradablesByProducts.put(product, tradables);
                }
                tradables.add(tradable);
            } else {
                // A tradable without a product number is logged and left out of every list, so
                // getTradablesByProductNum never returns it.
                log.error("No product ID for tradable " + tradable.getNameForDisplay());
            }

        }

        return tradablesByProducts;
    }

    protected abstract Integer getProductNum(Tradable tradable);

    /**
     * Returns null for a product number that has no tradables. It must not be called before
     * fixDataCollected has built the map, because the field is still null then.
     */
    public List<Tradable> getTradablesByProductNum(int productNum) {
        return tradablesByProductNumMap.get(productNum);
    }

    public abstract void resetTradable(Tradable tradable);

    /**
     * The default null turns off base-price loading in loadBasePrices and the save task in
     * startSaveBasePricesTask.
     */
    protected String getBasePriceFileName() {
        return null;
    }

    public void registerLast(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.last, fhls);
    }

    public void registerFirst(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.first, fhls);
    }

    public FeedHandlerListeners getListeners() {
        return listeners;
    }

    /**
     * Does nothing once fixed data has been collected. Any failure while creating or connecting
     * the feeds is rethrown as a fatal PlatformException.
     */
    public void connect() {
        try {
            if (!fixDataCollected) {
                fixedDataFeeds = feedFactory.createFixedDataFeeds(parserFactory.createFixedDataParser());
                // Walks each node after the header until isNotHeader turns false. The same pattern
                // is used for every Header list in this class.
                for (Node<Feed> node = fixedDataFeeds.next(); node.isNotHeader(); node = node.next()) {
                    node.value.connect();
                }
            }
        } catch (Exception ex) {
            throw new PlatformException("Error trying to connect fixed data streams for " + getFeedHandlerType(),
                    ExceptionSeverity.fatal, ex);
        }
    }

    /**
     * The executor is shut down but the field is not set back to null, so a later
     * startSaveBasePricesTask call finds it non-null and starts nothing.
     */
    public void disconnect() {
        if (null != saveExecutor) {
            saveExecutor.shutdown();
        }

        disconnectFixedDataFeeds();

        for (Node<MarketFeeds> node = marketFeeds.next(); node.isNotHeader(); node = node.next()) {
            node.value.disconnect();
        }
    }

    /**
     * Only feeds that report connected are disconnected and removed. An exception from one feed is
     * logged, so the remaining feeds are still handled.
     */
    protected void disconnectFixedDataFeeds() {
        if (null != fixedDataFeeds) {
            for (Node<Feed> node = fixedDataFeeds.next(); node.isNotHeader(); node = node.next()) {
                try {
                    if (node.value.isConnected()) {
                        node.value.disconnect();
                        node.remove();
                    }
                } catch (Exception ex) {
                    log.error("Error trying to disconnect " + node.value.getName(), ex);
                }
            }
        }
    }

    /**
     * The order of steps matters. The fixed-data feeds are closed first, then login runs, then the
     * markets are prepared before any market feed is subscribed or connected.
     */
    public void fixDataCollected(Header<ProductFeeds> products) {
        fixDataCollected = true;

        disconnectFixedDataFeeds();

        loginHelper.showUI();
        if (!GlobalProperties.getInstance().isAutoLoginToAgent()) {
            // When auto-login is off and start returns true, the method returns here. Market
            // initialisation, the connected notification, feed subscription, base prices and the
            // latency detector are all skipped.
            if (loginHelper.start(marketsManager.getTradableGroups())) {
                return;
            }
        }

        OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);

        marketsManager.initializeMarkets(this);

        beforeNotifyConnected();
        log.info(getFeedHandlerType() + " is connected");
        // notifyConnected is handed to GlobalTimer with zero delay rather than called directly.
        // The steps below therefore go on without waiting for the listeners to be notified.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {

            @Override
            public void onTimer() {
                notifyConnected();
            }
        }, 0, false);

        tradablesByProductNumMap = createTradablesByProductNumMap(marketsManager);
        subscribeMarketFeeds(products);

        connectMarketFeeds();

        loadBasePrices();

        // The detector exists only when this property is set. shouldCheckFeedLatency and
        // addLatencySample depend on it.
        if (GlobalProperties.getInstance().addFeedLatencyDetector()) {
            feedLatencyDetector = new FeedLatencyDetector(this);
        }

    }

    /**
     * Builds a MarketFeeds for each product and merges products whose feeds compare equal. For
     * example, if products 7 and 9 produce equal MarketFeeds, the one for 7 is appended and
     * product 9 is put into it, so the list holds one entry. Any exception is rethrown as a fatal
     * PlatformException.
     */
    protected void subscribeMarketFeeds(Header<ProductFeeds> products) {
        try {
            for (Node<ProductFeeds> node = products.next(); node.isNotHeader(); node = node.next()) {
                ProductFeeds product = node.value;
                log.info("Handling product " + product.productNum + ":: baseAsset=" + product.baseAsset + ", type="
                        + product.type + ", serviceADelta=" + product.deltaA.address + " / " + product.deltaA.port
                        + ", serviceBDelta=" + product.deltaB.address + " / " + product.deltaB.port);
                MarketFeeds newFeed = createMarketFeeds(product);
                boolean feedExists = false;
                // Linear search for an equal entry, so the cost grows with the number of distinct
                // feeds already added.
                for (Node<MarketFeeds> feed = marketFeeds.next(); feed.isNotHeader(); feed = feed.next()) {
                    if (feed.value.equals(newFeed)) {
                        feedExists = true;
                        feed.value.put(product);
                        break;
                    }
                }

                if (!feedExists) {
                    marketFeeds.addLast(newFeed);
                }
            }

        } catch (Exception ex) {
            throw new PlatformException("Error trying to connect to " + getFeedHandlerType() + " market data",
                    ExceptionSeverity.fatal, ex);
        }
    }

    /**
     * Notifies the feed factory once, when the number of connected callbacks equals the list size
     * taken at the start. With 3 feeds, the third connected call fires it. With an empty list the
     * size is 0, and since the counter is at least 1 after an increment, it never fires.
     */
    protected void connectMarketFeeds() {
        final int totalSize = marketFeeds.size();
        final AtomicInteger connectedCounter = new AtomicInteger();
        ConnectionListener listener = new ConnectionListener() {

            public void connected() {
                // The counter is an AtomicInteger because the callbacks may come from different
                // threads.
                int connectedCount = connectedCounter.incrementAndGet();
                if (connectedCount == totalSize) {
                    feedFactory.notifyConnected();
                }
            }
        };

        for (Node<MarketFeeds> feed = marketFeeds.next(); feed.isNotHeader(); feed = feed.next()) {
            feed.value.connect(listener);
        }
    }

    /**
     * Loads prices from the subclass's file and only then sets the multi-leg base prices.
     */
    protected void loadBasePrices() {
        final String filename = getBasePriceFileName();

        if (null != filename) {
            log.info("loadBasePrices");
            loadBasePrices(marketsManager, filename);
            setMultiLegBasePrices(marketsManager);
        }
    }

    /**
     * Schedules saveBasePricesForTomorrow to run 120 seconds after the call and then every 60
     * seconds. The check is repeated inside the lock so that a second caller does not create
     * another executor once the first has set the field.
     */
    public void startSaveBasePricesTask() {
        if (saveExecutor == null) {
            final String filename = getBasePriceFileName();

            if (null != filename) {
                synchronized (this) {
                    if (saveExecutor == null) {
                        log.info("startSaveBasePricesTask");
                        saveExecutor = Executors.newSingleThreadScheduledExecutor();
                        saveExecutor.scheduleAtFixedRate(new Runnable() {

                            @Override
                            public void run() {
                                FeedHandler.saveBasePricesForTomorrow(marketsManager, filename);
                            }
                        }, 120L /* initialDelay */, 60L /* period */, TimeUnit.SECONDS);
                    }
                }
            }
        }
    }

    public FeedFactory getFeedFactory() {
        return feedFactory;
    }

    public ParserFactory getParserFactory() {
        return parserFactory;
    }

    // Hook for subclasses, called before the connected notification is scheduled.
    protected void beforeNotifyConnected() {

    }

    /**
     * True only after fixDataCollected has created the detector.
     */
    public boolean shouldCheckFeedLatency() {
        return feedLatencyDetector != null;
    }

    /**
     * Samples are dropped without error when there is no detector.
     */
    public void addLatencySample(long exchangeSendingTime) {
        if (feedLatencyDetector != null) {
            feedLatencyDetector.addSample(exchangeSendingTime);
        }
    }

}

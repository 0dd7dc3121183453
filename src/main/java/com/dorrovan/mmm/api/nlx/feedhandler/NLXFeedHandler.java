/*
 * Sets up an NLX market-data session in two stages. A fix-data resource from the shared feed
 * factory is connected first, and once login succeeds it is asked for reference data. When that
 * data has been processed on the first connect, this handler initializes markets, may run the
 * login UI step, builds market feeds from the configured addresses and connects them, loads base
 * prices, and closes the fix-data session. The same listeners object is passed to the resource and
 * to the market feeds. A periodic base-price save task is started at most once, when the market
 * feeds report a processed snapshot.
 */
package com.dorrovan.mmm.api.nlx.feedhandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.itch.feed.ITCHProductFeeds;
import com.dorrovan.mmm.api.nlx.feedhandler.feed.NLXFeedFactory;
import com.dorrovan.mmm.api.nlx.feedhandler.feed.NLXFeedFactoryInterface;
import com.dorrovan.mmm.api.nlx.feedhandler.feed.NLXMarketFeeds;
import com.dorrovan.mmm.api.nlx.feedhandler.util.NLXProperties;
import com.dorrovan.mmm.api.nlx.feedhandler.util.baseassets.NLXBaseAssetsDecorator;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class NLXFeedHandler extends FeedHandler implements ConnectionListener, FixApplicationLoginListener<AbstractFixResource>, FixDataProcessListener {

    private static final Logger log = Logger.getLogger(NLXFeedHandler.class);

    /**
     * The same file is read at first connect and rewritten by the periodic save task.
     */
    private static final String basePricesFileName = "nlxBasePrices.txt";

    /**
     * listeners to events from NLX. For each event type there is a separate listener interface
    */
    public final FeedHandlerListeners listeners;
    /**
     * In fixDataProcessed, when auto-login is off and start returns true, market setup is skipped
     * for that call.
     */
    private final LoginHelper loginHelper;
    /**
     * Built by the factory in the constructor; it holds the first-connect flag that
     * fixDataProcessed reads and clears.
     */
    AbstractFixResource fixedDataResource;

    /**
     * Stays null until subscribeMarketFeeds runs, so connectMarketFeeds and getLastParsedMessage
     * must not be called before it.
     */
    public NLXMarketFeeds marketFeed;
    private final NLXFeedFactoryInterface feedFactory;
    /**
     * Created lazily, and only once, by startSaveBasePricesTask.
     */
    protected ScheduledExecutorService saveExecutor = null;


    public static void initialize() {
        NLXBaseAssetsDecorator.decorate();
    }

    /**
     * Order matters: listeners must exist before the fix-data resource is created with them, and
     * init(this) runs on the shared static factory before it builds that resource.
     */
    public NLXFeedHandler(TheOnlyTradingConnection tradingConnection,
            ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups,
        LoginData loginData) {
        super (tradingConnection, moduleManager, tradableGroups);
        // getFeedHandlerType always returns the NLX constant, so the listener set is keyed to NLX.
        listeners = new FeedHandlerListeners(getFeedHandlerType());
        loginHelper = new LoginHelper(loginData, true);
        feedFactory = NLXFeedFactory.feedFactory;
        feedFactory.init(this);
        fixedDataResource = feedFactory.createFixedDataResource(listeners, this);
    }

    @Override
    public void registerLast(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.last, fhls);
    }

    @Override
    public void registerFirst(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.first, fhls);
    }



    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.NLX;
    }

    /**
     * Any connect failure becomes a fatal PlatformException, while disconnect only logs its
     * failures.
     */
    @Override
    public void connect() {
        try {
            fixedDataResource.connect();
        }
        catch (Exception ex) {
            throw new PlatformException("Error trying to connect to NLX Feed Handler.", ExceptionSeverity.fatal, ex);
        }
    }

    @Override
    public void disconnect() {
        try {
            fixedDataResource.disconnect();
        }
        catch (Exception ex) {
            log.error("Error trying to disconnect from NLX Feed Handler.", ex);
        }
    }

    @Override
    public void connected() {
    }


    /**
     * The argument is not used; the handler's own resource is asked for fix data. Failures go to
     * the platform exception handler instead of propagating to the caller.
     */
    @Override
    public void loginSucceeded(AbstractFixResource loginData) {
        try {
            fixedDataResource.requestForFixData();
        }
        catch (Exception e) {
            PlatformEnvironment.getInstance().handleException(e);
        }
    }

    /**
     * All setup runs only while the first-connect flag is set. The early return after the login
     * step skips clearing that flag, so a later call runs the block again.
     */
    @Override
    public void fixDataProcessed() {
        if (fixedDataResource.isFirstConnect()) {
            // Strikes that lack a call or a put are dropped before the login step sees the
            // tradable groups.
            OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);

            loginHelper.showUI();
            if (!GlobalProperties.getInstance().isAutoLoginToAgent() && loginHelper.start(marketsManager.getTradableGroups()))
                return;

            // Markets are initialized before listeners are notified and before feeds are built.
            // subscribeMarketFeeds must precede connectMarketFeeds because it creates marketFeed.
            // Base prices are loaded only after the feeds are connected.
            marketsManager.initializeMarkets(this);
            notifyConnected();
            subscribeMarketFeeds();
            connectMarketFeeds();
            loadBasePrices(this.marketsManager, basePricesFileName);
            setMultiLegBasePrices(marketsManager);
            fixedDataResource.disconnect();
        }
        fixedDataResource.setFirstConnect(false);
    }

    /**
     * Product number -1 is passed. Any failure while reading addresses or ports is rethrown as a
     * fatal PlatformException, including a non-numeric port or the size check in loadProductDescs.
     */
    protected void subscribeMarketFeeds() {
        try {
            ITCHProductFeeds productFeeds = loadProductDescs();
            marketFeed = new NLXMarketFeeds(this, -1, productFeeds.snapshotA, productFeeds.deltaA, productFeeds.snapshotB,
                    productFeeds.deltaB, productFeeds.AMDFeedA, productFeeds.AMDFeedB);
        }
        catch(Exception ex) {
            throw new PlatformException("Error trying to connect to " + getFeedHandlerType() + " market data", ExceptionSeverity.fatal, ex);
        }
    }

    protected void connectMarketFeeds() {
        // Runs when the market feeds report that they are connected, and forwards that to the
        // factory.
        ConnectionListener listener = () -> {
            feedFactory.notifyConnected();
            log.info("MarketFeedsConnected");
        };
        marketFeed.connect(listener);
    }

    /**
     * Called by NLXMarketFeeds for every tradable when a client snapshot refresh clears the books.
     */
    public void resetTradable(Tradable t) {
        t.initBidAsk();
    }

    public NLXFeedFactoryInterface getFeedFactory() {
        return this.feedFactory;
    }

    /**
     * Every market and AMD address and port array must hold exactly one entry. For example, one
     * market address with ports "1" and "2" gives lengths 1 and 2 and fails. The snapshot arrays
     * are not part of this check. Only the first entry of each array is used.
     */
    private static ITCHProductFeeds loadProductDescs() {
        String[] snapshotAddress = NLXProperties.instance.getSnapshotAddress();
        String[] snapshotPort = NLXProperties.instance.getSnapshotPort();
        String[] marketAddressA = NLXProperties.instance.getMarketAddressA();
        String[] marketPortA = NLXProperties.instance.getMarketPortA();
        String[] marketAddressB = NLXProperties.instance.getMarketAddressB();
        String[] marketPortB = NLXProperties.instance.getMarketPortB();
        String[] amdAddressA = NLXProperties.instance.getAMDAddressA();
        String[] amdPortA = NLXProperties.instance.getAMDPortA();
        String[] amdAddressB = NLXProperties.instance.getAMDAddressB();
        String[] amdPortB = NLXProperties.instance.getAMDPortB();
        if (marketAddressA.length != marketPortA.length || marketAddressA.length != amdAddressA.length ||
            marketAddressA.length != amdPortA.length || marketAddressA.length != marketAddressB.length ||
            marketAddressA.length != marketPortB.length || marketAddressA.length != amdAddressB.length ||
            marketAddressA.length != amdPortB.length || marketAddressA.length != 1) {
            throw new PlatformException("Illegal NLX Properties !!", ExceptionSeverity.fatal);
        }
        ITCHProductFeeds product = new ITCHProductFeeds(1, null, null);
        // An empty snapshot port becomes 0. The other ports are parsed directly, so an empty or
        // non-numeric value throws NumberFormatException.
        product.registerFeed(new FeedDesc(FeedType.Snapshot, FeedService.ServiceA, snapshotAddress[0], snapshotPort[0].isEmpty() ? 0 : Integer.parseInt(snapshotPort[0]), 0));
        product.registerFeed(new FeedDesc(FeedType.Delta, FeedService.ServiceA, marketAddressA[0], Integer.parseInt(marketPortA[0]), 0));
        product.registerFeed(new FeedDesc(FeedType.Delta, FeedService.ServiceB, marketAddressB[0], Integer.parseInt(marketPortB[0]), 0));
        product.registerFeed(new FeedDesc(FeedType.AMD, FeedService.ServiceA, amdAddressA[0], Integer.parseInt(amdPortA[0]), 0));
        product.registerFeed(new FeedDesc(FeedType.AMD, FeedService.ServiceB, amdAddressB[0], Integer.parseInt(amdPortB[0]), 0));
        return product;
    }

    /**
     * Returns 0 when the delta parser is not an ITCHDeltaParser.
     */
    public int getLastParsedMessage() {
        return marketFeed.getLastProcessesMessage();
    }

    /**
     * Uses double-checked locking, so only the first caller creates the executor. The save first
     * runs after 120 seconds and then every 60 seconds.
     */
    public void startSaveBasePricesTask() {
        if (saveExecutor == null) {
            synchronized(this) {
                if (saveExecutor == null) {
                    log.info("startSaveBasePricesTask");
                    saveExecutor = Executors.newSingleThreadScheduledExecutor();
                    saveExecutor.scheduleAtFixedRate(() -> saveBasePricesForTomorrow(this.marketsManager, basePricesFileName), 120, 60, TimeUnit.SECONDS);
                }
            }
        }
    }
}

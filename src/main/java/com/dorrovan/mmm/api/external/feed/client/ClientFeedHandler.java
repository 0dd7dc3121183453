/*
 * Client feed handler that starts from a FIX fixed-data resource and then subscribes to snapshot
 * and delta market streams. The factory chosen by ClientFeedFactory supplies the resource and
 * receives the connected notice. After login, FIX data is requested. When it has been processed
 * for the first time, markets are initialized, depth limits applied, tradables grouped by product
 * number, and one market-feeds object is built and connected. On later logins, the market feeds
 * are resynchronized from the snapshot before FIX data is requested again.
 */
package com.dorrovan.mmm.api.external.feed.client;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEBaseAssetsDecorator;
import com.dorrovan.mmm.api.external.feed.client.utils.ClientTradableExt;
import com.dorrovan.mmm.api.external.feed.server.FeedsServerProperties;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ClientFeedHandler extends FeedHandler implements ConnectionListener, FixApplicationLoginListener<AbstractFixResource>, FixDataProcessListener {
    private final static Logger log = Logger.getLogger(ClientFeedHandler.class);

    public final FeedHandlerListeners listeners;
    private final LoginHelper loginHelper;
    /**
     * Its first-connect flag drives both loginSucceeded and fixDataProcessed, and fixDataProcessed
     * clears it at the end.
     */
    AbstractFixResource fixedDataResource;

    /**
     * Keyed by tradable id; updateMarketDepth copies a value onto each tradable that has an entry.
     */
    public Map<String,Integer> marketDepthByTradableId = new HashMap<>();

    /**
     * Built once, during the first fixDataProcessed, and read only by subscribeMarketFeeds.
     */
    private Map<Integer, List<Tradable>> tradablesByProductNumMap;
    /**
     * Null until the first fixDataProcessed reaches subscribeMarketFeeds.
     */
    public ClientMarketFeeds marketFeed;
    private final ClientFeedFactoryInterface feedFactory;

    /**
     * Decorates the CME base assets, not the ETS ones.
     */
    public static void initialize() {
        CMEBaseAssetsDecorator.decorate();
    }

    public ClientFeedHandler(final TheOnlyTradingConnection tradingConnection,
                             final ModuleManager moduleManager,
                             final Iterable<TradableGroup> tradableGroups,
                             final LoginData loginData) {
        super(tradingConnection, moduleManager, tradableGroups);

        listeners = new FeedHandlerListeners(getFeedHandlerType());

        loginHelper = new LoginHelper(loginData, true);

        feedFactory = ClientFeedFactory.feedFactory;
        // init must come before createFixedDataResource so that the factory already holds this
        // handler.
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
    public FeedHandlerListeners getListeners() {
        return listeners;
    }

    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.Client;
    }

    @Override
    public void connect() {
        try {
            fixedDataResource.connect();
        } catch (final Exception ex) {
            // A connect failure is fatal, while a disconnect failure below is only logged.
            throw new PlatformException("Error trying to connect to Client Feed Handler.", ExceptionSeverity.fatal, ex);
        }
    }

    @Override
    public void disconnect() {
        try {
            fixedDataResource.disconnect();
        } catch (final Exception ex) {
            log.error("Error trying to disconnect from client Feed Handler.", ex);
        }
    }

    @Override
    public void connected() {
    }

    @Override
    public void loginSucceeded(AbstractFixResource loginData) {
        // on reconnect, resync the market feeds before requesting fix data again
        if (!fixedDataResource.isFirstConnect()) {
            // Runs on the global timer with no delay instead of inline in the login callback.
            // Delta streams are restarted only when the feed is not for the OMS server, and a 500
            // ms pause follows before the snapshot refresh.
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    if (!GlobalProperties.getInstance().isFeedForOMSServer()) {
                        marketFeed.disconnectDeltaFeed();
                        marketFeed.connectToDeltaStream();
                        Stuff.zzz(500L);
                    }

                    marketFeed.refreshFromSnapshot();
                }
            }, 0L);
        }

        try {
            // Errors go to the platform handler so that the login callback itself does not fail.
            fixedDataResource.requestForFixData();
        } catch (Exception e) {
            PlatformEnvironment.getInstance().handleException(e);
        }
    }

    @Override
    public void fixDataProcessed() {
        if (fixedDataResource.isFirstConnect()) {

            // Runs once, after the first full FIX data load, before markets are initialized.
            OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);

            loginHelper.showUI();
            if (!GlobalProperties.getInstance().isAutoLoginToAgent()) {
                // When loginHelper.start returns true, the method returns before the first-connect
                // flag is cleared, so the next fixDataProcessed repeats this whole first-connect
                // sequence.
                if (loginHelper.start(marketsManager.getTradableGroups())) {
                    return;
                }
            }

            // The order matters: markets must exist before depths are applied and tradables are
            // grouped, and the grouping must exist before market feeds are subscribed.
            marketsManager.initializeMarkets(this);
            updateMarketDepth();

            notifyConnected();

            tradablesByProductNumMap = createTradablesByProductNumMap(marketsManager);
            subscribeMarketFeeds();
            connectMarketFeeds();
        }

        fixedDataResource.setFirstConnect(false);
    }

    /**
     * Tradables without an entry keep their current depth. Every tradable with an entry must have
     * a ClientTradableExt extension, or the cast throws ClassCastException.
     */
    private void updateMarketDepth() {
        for (Tradable tradable : marketsManager.getAllTradablesFromMasterOfTradables()) {
            Integer depth = marketDepthByTradableId.get(tradable.getId());
            if (depth != null) {
                ((ClientTradableExt)tradable.ext).maxDepth = depth;
            }
        }
    }

    /**
     * Groups tradables by their base asset's Pegasus id. For example, three tradables on base
     * asset 7 and one on 9 give {7: three tradables, 9: one}. A tradable with no base asset is
     * logged and left out.
     */
    private Map<Integer, List<Tradable>> createTradablesByProductNumMap(final MarketsManager marketsManager) {
        final Map<Integer, List<Tradable>> tradablesByProducts = new HashMap<>();
        final Collection<Tradable> allTradables = marketsManager.getAllTradablesFromMasterOfTradables();

        for (final Tradable tradable : allTradables) {
            final Integer product = getProductNum(tradable);
            if (null != product) {
                List<Tradable> tradables = tradablesByProducts.get(product);
                if (tradables == null) {
                    tradables = new ArrayList<>();
                    tradablesByProducts.put(product, tradables);
                }
                tradables.add(tradable);
            }else {
                log.error("No product ID for tradable " + tradable.getNameForDisplay());
            }
        }

        return tradablesByProducts;
    }

    private Integer getProductNum(final Tradable tradable) {
        final BaseAsset baseAsset = Tradable.getBaseAssetByTradable(tradable);
        return baseAsset != null ? Integer.valueOf(baseAsset.getPegasusId()) : null;
    }

    protected void subscribeMarketFeeds() {
        try {
            // HashMap order is unspecified, so which product builds the market feeds first is
            // arbitrary. An empty map makes next throw NoSuchElementException, which the catch
            // below turns into a fatal PlatformException.
            final Iterator<Integer> iterator = tradablesByProductNumMap.keySet().iterator();
            final Integer firstProductCode = iterator.next();

            final FeedDesc snapshot = new FeedDesc(FeedType.Snapshot, FeedService.ServiceA, FeedsServerProperties.instance.getSnapshotAddress(), FeedsServerProperties.instance.getSnapshotPort(), -1);
            final FeedDesc delta = new FeedDesc(FeedType.Delta, FeedService.ServiceA, FeedsServerProperties.instance.getMarketAddress(), FeedsServerProperties.instance.getMarketPort(), -1);
            marketFeed = new ClientMarketFeeds(this, firstProductCode, snapshot, delta, null, null);

            // Every remaining product shares the same snapshot and delta descriptors as the first
            // one.
            while (iterator.hasNext()) {
                final Integer productCode = iterator.next();
                final ProductFeeds productFeeds = new ProductFeeds(productCode, BaseAssetUtils.getBaseAssetByPegasusId(productCode), null);
                productFeeds.registerFeed(snapshot);
                productFeeds.registerFeed(delta);
                marketFeed.put(productFeeds);
            }
        } catch (final Exception ex) {
            throw new PlatformException("Error trying to connect to " + getFeedHandlerType() + " market data", ExceptionSeverity.fatal, ex);
        }
    }

    protected void connectMarketFeeds() {
        // Forwards the connected notice to the factory. This is the only point where
        // notifyConnected is called.
        final ConnectionListener listener = new ConnectionListener() {
            @Override
            public void connected() {
                feedFactory.notifyConnected();
                log.info("MarketFeedsConnected");
            }
        };
        marketFeed.connect(listener);
    }

    /**
     * Resets the client extension state before reinitializing bid and ask; the tradable's
     * extension must be a ClientTradableExt.
     */
    public void resetTradable(final Tradable t) {
        ((ClientTradableExt)t.ext).reset();
        t.initBidAsk();
    }

    public ClientFeedFactoryInterface getFeedFactory() {
        return feedFactory;
    }
}

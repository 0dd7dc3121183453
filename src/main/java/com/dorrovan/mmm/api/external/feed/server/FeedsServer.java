/*
 * Runs a module that owns one FeedsManager, creates it when the module connects, and forwards
 * market-data callbacks to it. connected() builds and connects a fresh manager.
 * prepareForModuleOff() disconnects that manager and starts a reconnection manager, which turns
 * the module back on and asks the manager to reconnect. createTradableGroups() builds the stock,
 * option and future groups the module subscribes to from global configuration. The module takes
 * interest only in tradables, and only once a manager exists; most callbacks skip their work while
 * feedsManager is still null.
 */
package com.dorrovan.mmm.api.external.feed.server;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.external.feed.server.module.FeedsManager;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDCustomStockGroup;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDBaseAssetExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetProperties;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleImpl;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.AbstractReconnectionManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class FeedsServer extends ModuleImpl<Tradable, NewStockModuleContext> {

    private static final Logger log = Logger.getLogger(FeedsServer.class);

    /**
     * Each retry attempt re-enables the module and reconnects the existing feeds manager, but only
     * when the module is disabled; the attempt always returns true.
     */
    private final AbstractReconnectionManager reconnectionManager = new AbstractReconnectionManager("FeedsServer", 100, 1000) {
        @Override
        protected boolean tryToConnect() {
            if (!isEnabled()) {
                on();
                feedsManager.reconnect();
            }
            return true;
        }
    };

    /**
     * Null until connected() first runs, and replaced with a new instance on every connect; the
     * null checks in the callbacks below depend on that.
     */
    private FeedsManager feedsManager;

    public FeedsServer(NewStockModuleContext assetModuleContext) {
        super(assetModuleContext);
    }

    /**
     * The module is turned on before the manager is built. Any failure while creating or
     * connecting the manager is rethrown as a fatal PlatformException; if connect() throws,
     * feedsManager already refers to the new, unconnected instance.
     */
    public void connected() {
        super.connected();
        on();
        try {
            feedsManager = new FeedsManager(this);
            feedsManager.connect();
        } catch (Exception e) {
            throw new PlatformException("Error trying to start FeedsServer.", ExceptionSeverity.fatal, e);
        }
    }

    /**
     * Disconnect errors are only logged so that the reconnection cycle at the end still starts.
     * feedsManager is dereferenced without a check, so this relies on connected() having run.
     */
    public void prepareForModuleOff() {
        try {
            feedsManager.disconnect();
        } catch (Exception ex) {
            log.error("Error trying to stop FeedsServer.", ex);
        }
        // Starts the retry loop defined above, which calls on() and feedsManager.reconnect() while
        // the module is disabled.
        reconnectionManager.reconnect();
    }

    /**
     * Builds one set of subscription groups across all configured base assets; the HashSet
     * collapses groups that are equal by their own equals().
     */
    public Set<TradableGroup> createTradableGroups() {
        HashSet<TradableGroup> assets = new HashSet<TradableGroup>();

        GlobalProperties gp = GlobalProperties.getInstance();

        for (int baseAssetNum : gp.getBaseAssets()) {
            // Each configured id must resolve to a base asset, because the result is dereferenced
            // right away.
            BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetNum);

            // Feed handler types are resolved per tradable type and exchange, so the stocks,
            // options and futures of one base asset may be served by different handlers.
            FeedHandlerType stockFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.stock, baseAsset, baseAsset.getExchange());
            FeedHandlerType optionFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.option, baseAsset, baseAsset.getExchange());
            FeedHandlerType futureFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.future, baseAsset, baseAsset.getExchange());

            // create stock group for each stock base asset
            if (baseAsset.getBaseAssetType().isStock()) {
                CustomStocksIdGroup csig;
                // This path needs the base asset to be a TABaseAsset whose idExt is an
                // IDBaseAssetExt; otherwise these casts throw ClassCastException.
                if (stockFeedHandlerType == FeedHandlerType.FeedHandlerTypeEnum.InteractiveData) {
                    IDStockExt idStockExt = ((IDBaseAssetExt) ((TABaseAsset) baseAsset).idExt).stocksExt;
                    csig = new IDCustomStockGroup(idStockExt, baseAsset.getUnderlyingStockId());
                } else {
                    csig = new CustomStocksIdGroup(baseAsset.getUnderlyingStockId());
                }

                csig.setFeedHandlerType(stockFeedHandlerType);
                assets.add(csig);
            }

            // create option groups for each base asset
            final Map<BaseAsset, List<Integer>> optionsMonths = gp.useBaseAssetProperties() ?
                                                                BaseAssetProperties.getInstance().getOptionMonths() :
                                                                gp.getOptionMonths();
            // A base asset with no entry in the month map gets no option groups. The map comes
            // from BaseAssetProperties or GlobalProperties, depending on useBaseAssetProperties().
            final List<Integer> monthsInd = optionsMonths.get(baseAsset);
            if (monthsInd != null) {
                for (int monthInd : monthsInd) {
                    // Month index 0 gives a group with far set to false; any positive index, such
                    // as 1 or 2, marks the group as far.
                    boolean far = monthInd > 0;
                    OptionsGroup optionsGroup = new OptionsGroup(baseAsset, new MonthSettingsImpl(monthInd), far);
                    optionsGroup.setFeedHandlerType(optionFeedHandlerType);
                    assets.add(optionsGroup);
                }
            }

            // create future groups for each base asset
            final List<Integer> futuresMonthInds = gp.getFutureMonths().get(baseAsset);
            // Future months always come from GlobalProperties, even when option months come from
            // BaseAssetProperties; a missing entry yields no future groups.
            if (futuresMonthInds != null) {
                for (int monthInd : futuresMonthInds) {
                    final FutureGroup futureGroup = new FutureGroup(baseAsset, new MonthSettingsImpl(monthInd));
                    futureGroup.setFeedHandlerType(futureFeedHandlerType);
                    assets.add(futureGroup);
                }
            }
        }

        return assets;
    }

    /**
     * Deals, orders and positions are never of interest to this module; only tradables can be.
     */
    public boolean isInterested(Deal deal) {
        return false;
    }

    public boolean isInterested(Order order) {
        return false;
    }

    /**
     * Returns false until a manager exists, so tradables are ignored before the first connect.
     */
    public boolean isInterested(Tradable tradable) {
        return feedsManager != null && feedsManager.isInterested(tradable);
    }

    public boolean isInterested(Position position) {
        return false;
    }

    /**
     * Unlike the other callbacks, this one has no null check, so it relies on connected() having
     * created the manager.
     */
    public void tradableChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp timestamp) {
        feedsManager.tradableChanged(tradable, bidAskChange, timestamp);
    }

    @Override
    public void tickerChanged(Ticker t, BarakTimestamp timestamp) {
        // This callback and the ones below are forwarded unchanged, and they are dropped without
        // notice while no manager exists.
        if (feedsManager != null) {
            feedsManager.tickerChanged(t, timestamp);
        }
    }

    public void tradingPhaseChanged(Tradable tradable) {
        if (feedsManager != null) {
            feedsManager.tradingPhaseChanged(tradable);
        }
    }

    public void feedErrorOccurred(String feedName, int code, String text) {
        if (feedsManager != null) {
            feedsManager.feedErrorOccurred(feedName, code, text);
        }
    }

    public void feedErrorResolved(int code, String text) {
        if (feedsManager != null) {
            feedsManager.feedErrorResolved(code, text);
        }
    }

    @Override
    public void settlementChanged(Tradable tradable) {
        if (feedsManager != null) {
            feedsManager.settlementChanged(tradable);
        }
    }
}

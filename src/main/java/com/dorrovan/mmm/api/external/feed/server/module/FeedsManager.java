/*
 * Registers the tradables of a base asset on request and then turns feed handler callbacks for
 * those tradables into MarketAPIMarketDelta messages for the delta manager. A client call to
 * getFixDataResult triggers loadTradablesFixedData, which walks the future, option, multi-leg and
 * stock markets and fills requestedTradablesById. The listener callbacks check that map before
 * building a trade, settlement or phase delta. connect, disconnect and reconnect drive the
 * management, snapshot and delta managers in that order. Feed errors go out through the management
 * manager, and a Resolved notice follows once no error id is left open.
 */
package com.dorrovan.mmm.api.external.feed.server.module;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.external.feed.server.FeedsServer;
import com.dorrovan.mmm.api.external.feed.server.api.data.ManagementErrorCode;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIDataEntryType;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketDelta;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPISecurityDefinition;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPITradableChange;
import com.dorrovan.mmm.api.external.feed.server.delta.FeedsDeltaManager;
import com.dorrovan.mmm.api.external.feed.server.management.FeedsManagementManager;
import com.dorrovan.mmm.api.external.feed.server.snapshot.FeedsSnapshotManager;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedErrorsListener;
import com.dorrovan.mmm.api.gen.fh.listeners.SettlementChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListener;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;

/**
 * this class manages subscriptions and receives market data from markets, then organizes it into format which enables
 * to send to receivers
 */
public class FeedsManager implements TradableChangeListener, TickerChangeListener, TradingPhaseChangeListener, FeedErrorsListener, SettlementChangeListener {

    private static final Logger log = Logger.getLogger(FeedsManager.class);

    /**
     * Starts at 1; being an AtomicInteger, it can be read and incremented from several threads
     * without extra locking.
     */
    public final AtomicInteger seqNum = new AtomicInteger(1);

    private final FeedsServer module;
    /**
     * These three managers are built with this before the constructor body runs, so module is
     * still null while their constructors execute.
     */
    private final FeedsManagementManager managementManager = new FeedsManagementManager(this);
    /**
     * Keyed by tradable id string and filled only by loadTradablesFixedData; nothing in this class
     * removes entries. Every per-tradable callback checks this map first.
     */
    private final Map<String, TradableData> requestedTradablesById = new ConcurrentHashMap<>();
    /**
     * Written only when useLogicToFilterTickersAndQuotes is on, and never cleared here, so a
     * tradable keeps its last sent deal price for the life of this manager.
     */
    private final Map<Tradable, Float> lastSentDealPriceByTradable = new ConcurrentHashMap<>(); // used to pick up first deal of aggressor and ignore the rest, to avoid deltas going in two directions
    /**
     * A concurrent map like the others, though concurrent first calls for one base asset may
     * load it twice. An empty result is cached too and is not retried.
     */
    private final Map<BaseAsset, Multimap<TradableType, MarketAPISecurityDefinition>> fixData = new ConcurrentHashMap<>();

    private final FeedsSnapshotManager snapshotManager = new FeedsSnapshotManager(this);
    private final FeedsDeltaManager deltaManager = new FeedsDeltaManager(this);


    /**
     * Being a set, the same id reported twice counts once, and a single resolve for that id
     * removes it.
     */
    private Set<Integer> openErrorIDs = new HashSet<>(); // ids of errors still open, used to tell when all errors are resolved


    public FeedsManager(FeedsServer module) {
        this.module = module;
    }

    /**
     * Read once from GlobalProperties when the object is built; public and non-final, so other
     * code can change it while the manager runs.
     */
    public boolean useLogicToFilterTickersAndQuotes = GlobalProperties.getInstance().getUseLogicToFilterTickersAndQuotes();

    /**
     * An exception from any manager stops the ones after it and is reported as fatal.
     */
    public void connect() {
        try {
            managementManager.connect();
            snapshotManager.connect();
            deltaManager.connect();
        } catch (Exception e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException("Exception on connect", ExceptionSeverity.fatal, e));
        }
    }

    /**
     * Clients get the Shutdown notice before the management channel closes. A failure here is only
     * logged, and managers after the failing one stay connected.
     */
    public void disconnect() {
        try {
            managementManager.notifyError(ManagementErrorCode.Shutdown, "Server is shutting down");

            managementManager.disconnect();
            snapshotManager.disconnect();
            deltaManager.disconnect();
        } catch (Exception e) {
            log.warn("Exception while disconnecting from feeds", e);
        }
    }

    /**
     * Same order and fatal handling as connect.
     */
    public void reconnect() {
        try {
            managementManager.reconnect();
            snapshotManager.reconnect();
            deltaManager.reconnect();
        } catch (Exception e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException("Exception on reconnect", ExceptionSeverity.fatal, e));
        }
    }

    /**
     * Returns null when the module is disconnected or nothing matches, otherwise a new list. A
     * null type means all types: with 3 futures and 1 stock loaded, type option gives null and a
     * null type gives 4 definitions.
     */
    public Collection<MarketAPISecurityDefinition> getFixDataResult(BaseAsset baseAsset, @Nullable TradableType type) {

        if (!module.isConnected()) {
            return null;
        }

        // The first call for a base asset also registers its tradables, which opens the delta path
        // for them.
        if (!fixData.containsKey(baseAsset)) {
            fixData.put(baseAsset, loadTradablesFixedData(baseAsset));
        }

        Multimap<TradableType, MarketAPISecurityDefinition> map = fixData.get(baseAsset);
        if (map.size() > 0) {
            Collection<MarketAPISecurityDefinition> securities = type != null ? map.get(type) : map.values();
            if (null != securities && 0 < securities.size()) {
                return new ArrayList<>(securities);
            }
        }

        return null;
    }

    /**
     * Each of the four types is looked up through the feed handler for that type; a missing
     * handler or market skips only that type. All tradables get the base asset's exchange, and a
     * later load of an id overwrites its entry.
     */
    private Multimap<TradableType, MarketAPISecurityDefinition> loadTradablesFixedData(BaseAsset baseAsset) {
        Multimap<TradableType, MarketAPISecurityDefinition> map = HashMultimap.create();

        Exchange exchange = baseAsset.getExchange();

        FeedHandler feedHandler = module.getFeedHandler(TradableType.future, baseAsset, exchange);
        if (null != feedHandler) {
            FutureMarket futureMarket = feedHandler.getMarketsManager().getFutureMarket(baseAsset);
            if (null != futureMarket) {
                for (Future future : futureMarket.getAllTradables()) {
                    map.put(TradableType.future, new MarketAPISecurityDefinition(future));
                    requestedTradablesById.put(future.getId(), new TradableData(future, exchange));
                }
            }
        }

        feedHandler = module.getFeedHandler(TradableType.option, baseAsset, exchange);
        if (null != feedHandler) {
            OptionsMarket optionMarket = feedHandler.getMarketsManager().getOptionsMarket(baseAsset);
            if (null != optionMarket) {
                for (StockOption option : optionMarket.getAllTradables()) {
                    map.put(TradableType.option, new MarketAPISecurityDefinition(option));
                    requestedTradablesById.put(option.getId(), new TradableData(option, exchange));
                }
            }
        }

        feedHandler = module.getFeedHandler(TradableType.multiLeg, baseAsset, exchange);
        if (null != feedHandler) {
            MultiLegMarket multiLegMarket = feedHandler.getMarketsManager().getMultiLegMarket(baseAsset);
            if (null != multiLegMarket) {
                for (MultiLeg multiLeg : multiLegMarket.getAllTradables()) {
                    map.put(TradableType.multiLeg, new MarketAPISecurityDefinition(multiLeg));
                    requestedTradablesById.put(multiLeg.getId(), new TradableData(multiLeg, exchange));
                }
            }
        }

        feedHandler = module.getFeedHandler(TradableType.stock, baseAsset, exchange);
        if (null != feedHandler) {
            // Stocks come from one shared market, so only the single stock of this base asset is
            // taken, and its definition also receives the base asset.
            StockMarket stockMarket = feedHandler.getMarketsManager().getStockMarket();
            if (null != stockMarket) {
                Stock stock = stockMarket.getByBaseAsset(baseAsset);
                if (null != stock) {
                    map.put(TradableType.stock, new MarketAPISecurityDefinition(stock, baseAsset));
                    requestedTradablesById.put(stock.getId(), new TradableData(stock, exchange));
                }
            }
        }

        return map;
    }

    @Override
    public void tradableChanged(final Tradable tradable, final BidAskChange bidAskChange, BarakTimestamp snapshotTime) {
        if (requestedTradablesById.containsKey(tradable.getId())) {
            deltaManager.handleTradableChanged(tradable, bidAskChange, snapshotTime);
        }
    }

    @Override
    public void tickerChanged(Ticker ticker, BarakTimestamp snapshotTime) {
        // The tradable is taken from the ticker, so registration is checked by its string id.
        Tradable tradable = ticker.getTradable();
        if (requestedTradablesById.containsKey(tradable.getStringID())) {
            if (useLogicToFilterTickersAndQuotes) {
                // skip deals that repeat the last sent deal price
                if (!lastSentDealPriceByTradable.containsKey(ticker.getTradable()) || ticker.getPrice() != lastSentDealPriceByTradable.get(ticker.getTradable()).floatValue()) {

                    // With no aggressor side the deal is sent without touching the book.
                    if (ticker.aggSide != null) {
                        // if the deal took the best quote of the opposite side, clear that side before sending the deal
                        NativeQuote bestQuote = ticker.getTradable().getQuotes(ticker.aggSide.getOpposite()).nQuotes[0];
                        // Takes the top level of the side the aggressor traded against; an empty
                        // level (amount 0) is never cleared. Example with a buy aggressor and best
                        // ask 100.5 for 10: a deal at 100.6, or at 100.5 for exactly 10, clears
                        // the ask side; 100.5 for 4 does not.
                        if (bestQuote.amount != 0 && ((ticker.getPrice() - bestQuote.price) * (ticker.aggSide.getMult()) > 0 ||   // if the deal price is better (on buy side price is larger, on sell side price is smaller) or...
                                (ticker.getPrice() == bestQuote.price && ticker.getAmount() == bestQuote.amount)))  // the deal took exactly the best quote's price and amount
                        {

                            // Clearing happens before the trade delta is sent, so receivers see
                            // the emptied side first.
                            deltaManager.clearAndSuspend(tradable, ticker.aggSide.getOpposite(), snapshotTime);
                            if (ticker.getPrice() == bestQuote.price && ticker.getAmount() == bestQuote.amount) {
                                log.info("ticker price is the same as top of book and all volume was taken");
                            }
                        }
                    }
                    // Recording the price before sending makes the next equal price be skipped:
                    // deals at 50, 50, 51 send 50 and 51. The comparison is exact float equality.
                    lastSentDealPriceByTradable.put(ticker.getTradable(), ticker.getPrice());

                    deltaManager.sendDeltaMessage(createTickerDelta(ticker, tradable), snapshotTime);
                }
            } else {
                // With filtering off, every ticker for a registered tradable is sent and no side
                // is cleared.
                deltaManager.sendDeltaMessage(createTickerDelta(ticker, tradable), snapshotTime);
            }
        }
    }

    /**
     * Builds one Trade entry with price and amount inside a delta that carries exchange, trading
     * phase and volume; getExchange requires the tradable to be registered.
     */
    private MarketAPIMarketDelta createTickerDelta(Ticker ticker, Tradable tradable) {
        MarketAPITradableChange deal = new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Trade, null, ticker.getPrice(), null, ticker.getAmount());
        MarketAPIMarketDelta delta = new MarketAPIMarketDelta(tradable.getId(), false, getExchange(tradable), tradable.getTradingPhase(), tradable.getVolume());
        delta.updates.add(deal);
        return delta;
    }

    /**
     * Phase changes for a whole market are ignored; the per-tradable overload below sends them.
     */
    @Override
    public void tradingPhaseChanged(TradableRegistry market, TradingPhase newTradingPhase, TradableType marketType) {
    }

    @Override
    public void tradingPhaseChanged(Tradable tradable) {
        if (requestedTradablesById.containsKey(tradable.getId())) {
            // A delta with no entries carries only the new phase and volume, and no snapshot time
            // is passed.
            MarketAPIMarketDelta update = new MarketAPIMarketDelta(tradable.getId(), false, getExchange(tradable), tradable.getTradingPhase(), tradable.getVolume());
            deltaManager.sendDeltaMessage(update, null);
        }
    }

    /**
     * Callers must know the tradable is registered; an unknown id gives a null entry, and reading
     * its exchange throws NullPointerException.
     */
    public Exchange getExchange(Tradable t) {
        return requestedTradablesById.get(t.getId()).exchange;
    }

    public Tradable getTradable(String tradableId) {
        return requestedTradablesById.get(tradableId).tradable;
    }

    public boolean isInterested(Tradable tradable) {
        return requestedTradablesById.containsKey(tradable.getId());
    }

    /**
     * A live view of the map's keys, so tradables registered later appear in it.
     */
    public Set<String> getAllTradableIDs() {
        return requestedTradablesById.keySet();
    }

    public void notifySnapshotFeedError(String message) {
        managementManager.notifyError(ManagementErrorCode.SnapshotError, message);
    }

    public void notifyDeltaFeedError(String message) {
        managementManager.notifyError(ManagementErrorCode.DeltaError, message);
    }

    @Override
    public void feedErrorOccurred(String feedName, int id, String description) {
        // The notice goes out before the id is recorded, and it carries only the description.
        managementManager.notifyError(ManagementErrorCode.GeneralError, description);
        openErrorIDs.add(id);
    }

    @Override
    public void feedErrorResolved(int id, String description) {
        // Resolved is sent only when the last open id goes. With 3 and 7 open, resolving 3 sends
        // nothing and resolving 7 sends Resolved with 7's description. Resolving an unknown id
        // while the set is empty also sends Resolved.
        openErrorIDs.remove(id);
        if (!hasOpenErrors()) {
            managementManager.notifyError(ManagementErrorCode.Resolved, description);
        }
    }

    /**
     * The three latency callbacks take no action here.
     */
    @Override
    public void highLatencyReached(FeedHandlerType feedHandlerType, double latencyMillis) {

    }

    @Override
    public void highLatencyEnded(FeedHandlerType feedHandlerType) {

    }

    @Override
    public void persistentHighLatencyReached(FeedHandlerType feedHandlerType) {

    }

    public boolean hasOpenErrors() {
        return !openErrorIDs.isEmpty();
    }

    @Override
    public void settlementChanged(Tradable tradable) {
        // Registration is checked by string id, as in tickerChanged.
        if (requestedTradablesById.containsKey(tradable.getStringID())) {
            deltaManager.sendDeltaMessage(createSettlementDelta(tradable), null);
        }
    }


    /**
     * Holds one Settlement entry with the last settlement price and no amount.
     */
    private MarketAPIMarketDelta createSettlementDelta(Tradable tradable) {
        MarketAPITradableChange settlement = new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Settlement, null, tradable.getLastSettlement(), null, null);
        MarketAPIMarketDelta delta = new MarketAPIMarketDelta(tradable.getId(), false, getExchange(tradable), tradable.getTradingPhase(), tradable.getVolume());
        delta.updates.add(settlement);
        return delta;
    }
    /**
     * Pairs a registered tradable with the exchange of the base asset it was loaded under.
     */
    private static class TradableData {
        public final Tradable tradable;
        public final Exchange exchange;

        private TradableData(Tradable tradable, Exchange exchange) {
            this.tradable = tradable;
            this.exchange = exchange;
        }
    }
}

package com.dorrovan.mmm.utils.events;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.model.TenderTicker;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.modules.Module;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.tc.TCBidAskAndTime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * A class that is created for every module. The class has all the possible public event handlers to handle the relevant
 * public events. Every public event is passed on to the module on a dedicated executor thread
 */

public class PublicEventsModuleHandler<T extends Tradable> {
    /**
     * Shared by every instance; messages name the feed and module id whenever a per-feed executor
     * is created.
     */
    private static final Logger log = Logger.getLogger(PublicEventsModuleHandler.class);
    private ExecutorService publicEventExecutor;
    /**
     * Filled lazily by getPublicEventExecutor with one single-thread executor per feed name. A
     * plain HashMap, so callers must not ask for new feeds from several threads at once.
     */
    private Map<String, ExecutorService> feedExecutorMap = new HashMap<String, ExecutorService>();
    private int moduleId;
    private Module module;
    /**
     * Fixed at construction; decides whether publicEventExecutor or feedExecutorMap is used for
     * the life of the handler.
     */
    private boolean separateThreadsByFeed;

    /**
     * Construct the public event handler. Whether to create a separate thread for every feed that the module wants to
     * receive prices from. <P> This is to prevent one module from blocking the handling of events from other feeds
     *
     * @param separateThreadsByFeed Whether to create a separate thread for every feed that the module wants to receive
     *                              prices from
     */
    public PublicEventsModuleHandler(Module module, boolean separateThreadsByFeed) {
        this.moduleId = module.getUniqueId();
        this.module = module;
        this.separateThreadsByFeed = separateThreadsByFeed;

        // With one thread for all feeds, events from every feed reach the module in submission
        // order, and a slow handler delays every feed.
        if (!separateThreadsByFeed) { //a single thread handles the events of all feeds
            ThreadFactoryBuilder threadFactoryBuilder =
                    new ThreadFactoryBuilder().setNameFormat("PublicEventThread-" + moduleId + "-%d").setPriority(Thread.MAX_PRIORITY);

            // Exactly one worker thread, so the module never runs two of these events at the same
            // time.
            publicEventExecutor = Executors.newFixedThreadPool(1, threadFactoryBuilder.build());
        }
    }

    /**
     * This method is the handler function of tradableChanged method of the module. This event handles an event when a new bid/ask change occured
     * for a given tradable. Bid/ask changes that arrive before the event is handled are aggregated into a single change
     *
     * @param tradable        The tradable for which the bid/ask was changed
     * @param bidAskChange    The bid/ask change that occurred
     * @param sourceTimestamp The source timestamp of the event
     * @param feedName        The name of the feed from which this event has arrived
     */
    public void tradableChanged(final T tradable,
                                final BidAskChange bidAskChange,
                                final BarakTimestamp sourceTimestamp, final String feedName) {
        final TCBidAskAndTime tcBidAskAndTime = tradable.getTCBidAskAndTime(moduleId);
        // The change is merged into the per-module aggregate on the calling thread, before the
        // task is queued. A task that runs late therefore still delivers every change added up to
        // that point.
        tcBidAskAndTime.addBidAskChange(bidAskChange);
        // Taken after the change is merged and before queuing, so the task can tell whether an
        // earlier task already consumed this change.
        final long tcArriveTime = System.nanoTime();
        getPublicEventExecutor(feedName).execute(new Runnable() {

            @Override
            public void run() {
                try {
                    final long tcHandleTime = System.nanoTime();
                    // Skips the task when an earlier task already handled the aggregate after this
                    // event arrived. For example, changes arriving at t=10 and t=20 and a first
                    // task handled at t=25 mean the second task sees 20 < 25 and does nothing.
                    if (tcArriveTime > tcBidAskAndTime.getLastHandledTradableChangedTimestamp()) {
                        // Taking the aggregate and resetting it together stamps the handle time,
                        // which later tasks compare against.
                        BidAskChange aggregatedBidAskChange = tcBidAskAndTime.getAndResetBidAskChange(tcHandleTime);

                        module.tradableChanged(tradable, aggregatedBidAskChange, sourceTimestamp);
                    }
                } catch (Exception e) {
                    // Exceptions are reported and swallowed so the single worker thread keeps
                    // serving later events.
                    PlatformEnvironment.getInstance().handleException(
                            new PlatformException("Exception in TradableChanged-PublicEventHandler for module " +
                                            module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error,
                                    e));
                }
            }
        });
    }

    /**
     * This method is the handler function of feedErrorOccurred method of the module. This event handles an event when a feed error occurred
     *
     * @param feedName   The name of the feed in which the error occurred
     * @param errorCode  The code of error that occured
     * @param errorMsg   The description of the error that occurred
     */
    public void feedErrorOccurred(final String feedName, final int errorCode, final String errorMsg) {
        getPublicEventExecutor(feedName).execute(new Runnable() {

            @Override
            public void run() {
                try {
                    module.feedErrorOccurred(feedName, errorCode, errorMsg);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(
                            new PlatformException("Exception in FeedErrorOccurred-PublicEventHandler for module " +
                                            module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error,
                                    e));
                }
            }
        });
    }

    /**
     * This method is the handler function of feedErrorResolved method of the module. This event handles an event when a previously occurred feed error was resolved
     *
     * @param errorCode  The code of error that was previously sent that was now resolved
     * @param errorMsg   The description of the error that occurred
     * @param feedName   The name of the feed in which the error was resolved
     */
    public void feedErrorResolved(int errorCode, final String errorMsg, final String feedName) {
        getPublicEventExecutor(feedName).execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The feed name is used only to pick the thread; the module receives just the
                    // code and message.
                    module.feedErrorResolved(errorCode, errorMsg);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(
                            new PlatformException("Exception in FeedErrorResolved-PublicEventHandler for module " +
                                            module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error,
                                    e));
                }
            }
        });

    }

    /**
     * This method is the handler function of impliedChanged method of the module. This event handles an event when a new bid/ask change occured
     * for a given implied.
     *
     * @param tradable        The implied for which the bid/ask was changed
     * @param bidAskChange    The bid/ask change that occurred
     * @param sourceTimestamp The source timestamp of the event
     * @param feedName        The name of the feed from which this event has arrived
     */
    public void impliedChanged(final T tradable,
                               final BidAskChange bidAskChange,
                               final BarakTimestamp sourceTimestamp,
                               final String feedName) {
        getPublicEventExecutor(feedName).execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Unlike tradableChanged, implied changes are not aggregated; every event
                    // reaches the module.
                    module.impliedChanged(tradable, bidAskChange, sourceTimestamp);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(
                            new PlatformException("Exception in ImpliedChanged-PublicEventHandler for module " +
                                            module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error,
                                    e));
                }
            }
        });
    }

    /**
     * This method is the handler function of settlementChanged method of the module. This event handles an event when a new settlement price
     * is sent for the given tradable
     *
     * @param tradable The tradable for which the settlement price was changed
     * @param feedName The name of the feed from which this event has arrived
     */
    public void settlementChanged(final T tradable,
                                  final String feedName) {
        getPublicEventExecutor(feedName).execute(new Runnable() {

            @Override
            public void run() {
                try {
                    module.settlementChanged(tradable);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(
                            new PlatformException("Exception in SettlementChanged-PublicEventHandler for module " +
                                            module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error,
                                    e));
                }
            }
        });
    }

    /**
     * This method is the handler function of tickerChanged method of the module. This event handles an event when a new ticker change occured
     * for a given ticker
     *
     * @param ticker          The ticker for which the new ticker object is related to
     * @param sourceTimestamp The source timestamp of the ticker
     * @param feedName        The name of the feed from which this event has arrived
     */
    public void tickerChanged(final Ticker ticker, final BarakTimestamp sourceTimestamp, final String feedName) {
        getPublicEventExecutor(feedName).execute(new Runnable() {

            @Override
            public void run() {
                try {
                    module.tickerChanged(ticker, sourceTimestamp);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(
                            new PlatformException("Exception in TickerChanged-PublicEventHandler for module " +
                                            module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error,
                                    e));
                }
            }
        });
    }

    /**
     * This method is the handler function of tradingPhaseChanged method of the module. This event handles an event when trading for a
     * specific class of instruments on an exchange (e.g. index options) has changed
     *
     * @param exch            The Tradable registry where trading changed
     * @param newTradingPhase The new phase of trading
     * @param tradableType    The type of instruments where trading was changed (e.g. options, stocks, futures etc.)
     * @param feedName        The name of the feed from which this event has arrived
     */
    public void tradingPhaseChanged(final TradableRegistry exch, final TradingPhase newTradingPhase,
                                    final TradableType tradableType, final String feedName) {
        getPublicEventExecutor(feedName).execute(new Runnable() {

            @Override
            public void run() {
                try {
                    module.tradingPhaseChanged(exch, newTradingPhase, tradableType);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(
                            new PlatformException("Exception in TradingPhaseChanged-PublicEventHandler for module " +
                                            module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error,
                                    e));
                }
            }
        });
    }

    /**
     * This method is the handler function of tradingPhaseChanged method of the module. This event handles an event when trading for a
     * specific tradable has changed
     *
     * @param tradable The Tradable where trading changed
     * @param feedName The name of the feed which published this event
     */
    public void tradingPhaseChanged(final Tradable tradable, final String feedName) {
        getPublicEventExecutor(feedName).execute(new Runnable() {

            @Override
            public void run() {
                try {
                    module.tradingPhaseChanged(tradable);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(
                            new PlatformException("Exception in TradingPhaseChanged-PublicEventHandler for module " +
                                            module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error,
                                    e));
                }
            }
        });
    }

    /**
     * This method is the handler function of stockBasePricesChanged method of the module. This event handles an event when stock base prices
     * were changed
     *
     * @param feed The feed which received the base prices now
     */
    public void stockBasePricesChanged(final String feed) {
        // All events of one feed, of any type, go to the same executor, so their relative order is
        // kept.
        getPublicEventExecutor(feed).execute(new Runnable() {

            @Override
            public void run() {
                try {
                    module.stockBasePricesChanged();
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(
                            new PlatformException("Exception in StockBasePricesChanged-PublicEventHandler for module " +
                                            module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error,
                                    e));
                }
            }
        });
    }

    /**
     * This method is the handler function of tenderTickerChanged method of the module. This event handles an event when a new tender ticker change occurred
     *
     * @param tenderTicker The tender ticker that changed
     * @param feedName     The name of the feed from which this event has arrived
     */
    public void tenderTickerChanged(final TenderTicker tenderTicker, final String feedName) {
        getPublicEventExecutor(feedName).execute(new Runnable() {

            @Override
            public void run() {
                try {
                    module.tenderTickerChanged(tenderTicker);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(
                            new PlatformException("Exception in TenderTickerChanged-PublicEventHandler for module " +
                                            module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error,
                                    e));
                }
            }
        });
    }

    /**
     * Returns the executor that handles the public events of a given feed. When the events are not separated by feed,
     * a single executor handles all feeds; otherwise an executor is created for every feed on first use
     *
     * @param feedName The name of the feed
     */
    private ExecutorService getPublicEventExecutor(String feedName) {
        // The feed name is ignored here, so a null or unknown feed still gets the shared executor.
        if (!separateThreadsByFeed) {
            return publicEventExecutor;
        }

        // Check-then-put is not atomic; concurrent first calls for one feed could create two
        // executors and lose one.
        if (!feedExecutorMap.containsKey(feedName)) {
            ThreadFactoryBuilder threadFactoryBuilder =
                    new ThreadFactoryBuilder().setNameFormat("FeedEventThread-" + feedName + "-Module-" + moduleId +
                            "-%d").setPriority(Thread.MAX_PRIORITY);

            // One thread per feed keeps each feed's events in order while a slow feed cannot block
            // the others.
            ExecutorService feedExecutor = Executors.newFixedThreadPool(1, threadFactoryBuilder.build());
            log.info("Added public event executor for feed " + feedName + " and module " + moduleId);

            feedExecutorMap.put(feedName, feedExecutor);
        }
        return feedExecutorMap.get(feedName);
    }


}

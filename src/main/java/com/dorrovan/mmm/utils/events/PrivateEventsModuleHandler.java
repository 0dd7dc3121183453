/*
 * Queues private order, quote, deal and position events for one module onto single-thread
 * executors, so the module's callbacks run off the caller's thread and one at a time per executor,
 * in the order they were submitted. Each public event method wraps the matching module call in a
 * task that reports any thrown Exception to the platform's exception handler instead of letting it
 * escape. The constructor's flag picks the threading: either one executor shared by every OMS and
 * created up front, or one executor per OMS name, created on first use by getPrivateEventExecutor
 * and kept in omsExecutorMap. With per-OMS executors, events from different OMS names can reach
 * the module at the same time, while events from any one OMS stay in order.
 */
package com.dorrovan.mmm.utils.events;

import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorrovan.mmm.modules.Module;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class PrivateEventsModuleHandler {

    private static final Logger log = Logger.getLogger(PrivateEventsModuleHandler.class);

    /**
     * Single-thread executor shared by all OMS names; it is set only when separateThreadsByOMS is
     * false and stays null otherwise.
     */
    private ExecutorService privateEventsExecutor;
    /**
     * Per-OMS executors keyed by OMS name. getPrivateEventExecutor fills this lazily and only when
     * separateThreadsByOMS is true, and nothing in this class removes entries.
     */
    private Map<String, ExecutorService> omsExecutorMap = new HashMap<>();
    /**
     * Read from the module's unique id at construction and used only in thread names and log text.
     */
    private int moduleId;

    private Module module;
    /**
     * Fixed at construction: true gives one worker thread per distinct OMS name seen, while false
     * gives a single thread for the module whatever the OMS.
     */
    private boolean separateThreadsByOMS;

    public PrivateEventsModuleHandler(Module module, boolean separateThreadsByOMS) {
        this.moduleId = module.getUniqueId();
        this.module = module;
        this.separateThreadsByOMS = separateThreadsByOMS;

        // Shared mode creates its only executor eagerly, while per-OMS mode waits until an OMS
        // name first appears. Threads get MAX_PRIORITY and names such as PrivateEventThread-7-0
        // for module id 7, because the factory fills %d with a counter that starts at 0.
        if (!separateThreadsByOMS) {
            ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder().setNameFormat("PrivateEventThread-" + moduleId + "-%d").setPriority(Thread.MAX_PRIORITY);
            privateEventsExecutor = Executors.newFixedThreadPool(1, threadFactoryBuilder.build());
        }
    }

    /**
     * Returns as soon as the task is queued, and module.dealHappened runs later on the executor
     * thread, so callers must not assume the module has seen the deal by then.
     */
    public void dealHappened(final Deal deal, String omsName) {
        getPrivateEventExecutor(omsName).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    module.dealHappened(deal);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in DealHappened-PrivateEventHandler for module " + module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error, e));
                }
            }
        });
    }

    public void orderApproved(final Order order, String omsName) {
        getPrivateEventExecutor(omsName).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    module.orderApproved(order);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in OrderApproved-PrivateEventHandler for module " + module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error, e));
                }
            }
        });
    }

    public void orderModified(final Order order, String omsName) {
        getPrivateEventExecutor(omsName).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    module.orderModified(order);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in OrderModified-PrivateEventHandler for module " + module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error, e));
                }
            }
        });
    }

    public void orderDeleted(final Order order, String omsName) {
        getPrivateEventExecutor(omsName).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    module.orderDeleted(order);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in OrderDeleted-PrivateEventHandler for module " + module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error, e));
                }
            }
        });
    }

    /**
     * Uses the same executor as the other events from this OMS, so a cancel failure reaches the
     * module after any earlier-submitted approval or modification handled by that executor.
     */
    public void orderCancledFailure(final Order order, String omsName) {
        getPrivateEventExecutor(omsName).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    module.orderCancledFailure(order);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in OrderCancelledFailure-PrivateEventHandler for module " + module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error, e));
                }
            }
        });
    }

    public void positionChanged(final Position position, String omsName) {
        getPrivateEventExecutor(omsName).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    module.positionChanged(position);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in PositionChanged-PrivateEventHandler for module " + module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error, e));
                }
            }
        });
    }

    /**
     * Quote callbacks share the executor with order, deal and position callbacks. A slow module
     * callback therefore delays every later event queued behind it, for this OMS in per-OMS mode
     * or for the whole module in shared mode.
     */
    public void quoteApproved(final TwoSidedQuote quote, String omsName) {
        getPrivateEventExecutor(omsName).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    module.quoteApproved(quote);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in QuoteApproved-PrivateEventHandler for module " + module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error, e));
                }
            }
        });
    }

    public void quoteModified(final TwoSidedQuote quote, String omsName) {
        getPrivateEventExecutor(omsName).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    module.quoteModified(quote);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in QuoteModified-PrivateEventHandler for module " + module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error, e));
                }
            }
        });
    }

    public void quoteCancelled(final TwoSidedQuote quote, String omsName) {
        getPrivateEventExecutor(omsName).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    module.quoteCancelled(quote);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in QuoteCancelled-PrivateEventHandler for module " + module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error, e));
                }
            }
        });
    }

    public void quoteCancelledFailure(final TwoSidedQuote quote, String omsName) {
        getPrivateEventExecutor(omsName).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    module.quoteCancelledFailure(quote);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in QuoteCancelledFailure-PrivateEventHandler for module " + module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error, e));
                }
            }
        });
    }

    /**
     * Calls the module's quoteDealHappened rather than dealHappened, on the same executor, so the
     * two kinds of deal event reach the module in submission order.
     */
    public void quoteDealHappened(final Deal deal, String omsName) {
        getPrivateEventExecutor(omsName).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    module.quoteDealHappened(deal);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in QuoteDealHappened-PrivateEventHandler for module " + module.getShortName() + ": " + e.getMessage(), ExceptionSeverity.error, e));
                }
            }
        });
    }

    /**
     * Chooses the executor for an event. In shared mode the OMS name is ignored; otherwise it
     * looks up the name's executor, or creates and logs one first. A null name is a valid HashMap
     * key, so it gets its own executor, with null in the thread name.
     */
    private ExecutorService getPrivateEventExecutor(String omsName) {
        if (!separateThreadsByOMS) {
            return privateEventsExecutor;
        } else {
            if (!omsExecutorMap.containsKey(omsName)) {
                // For example, OMS name A with module id 7 gives threads named
                // OMSEventThread-A-Module-7-0.
                ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder().setNameFormat("OMSEventThread-" + omsName + "-Module-" + moduleId + "-%d").setPriority(Thread.MAX_PRIORITY);
                ExecutorService feedExecutor = Executors.newFixedThreadPool(1, threadFactoryBuilder.build());
                log.info("Added private event executor for oms " + omsName + " and module " + moduleId);
                omsExecutorMap.put(omsName, feedExecutor);
            }
            return omsExecutorMap.get(omsName);
        }
    }

}

/*
 * Keeps this application's open orders published in the shared store and checks new orders against
 * resting opposite-side orders from every live application. The constructor registers every
 * tradable from MarketsManager, clears this application's leftover published orders, drops the
 * lock timeout from 5000 ms to 20 ms and starts a timer that refreshes the keep-alive stamp. Order
 * and deal events republish a tradable's open orders on a single background thread.
 * checkForSelfDealAndUpdateOrdersState checks and publishes synchronously under the tradable's
 * lock.
 */
package com.dorrovan.mmm.orders.selfdeal;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.gn.planck.exceptions.AbstractPlanckDBException;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class SelfDealPreventionManager implements OrderChangeListener, DealHappenedListener {

    private static final Logger log = Logger.getLogger(SelfDealPreventionManager.class);

    /**
     * Key for this application's order attributes and keep-alive node in the shared schema; read
     * once when the class loads.
     */
    private static final String APPLICATION_NAME = GlobalProperties.getInstance().getApplicationName();

    private final OrderRegistry orderRegistry;
    public CircularTransaction circularTransaction;
    /**
     * One thread, so republications run one at a time, in submission order, off the calling
     * thread.
     */
    private final ExecutorService updateOrdersInMemoryExecutor = Executors.newFixedThreadPool(1);

    /**
     * Order matters: tradables are registered before the delete, which only walks registered
     * tradables. The 5000 ms timeout covers only this bulk work, before the 20 ms timeout used per
     * order. Planck failures become a PlatformException, and the keep-alive timer is scheduled
     * only after setup succeeds.
     */
    public SelfDealPreventionManager(OrderRegistry orderRegistry, MarketsManager marketsManager) {
        this.orderRegistry = orderRegistry;
        try {
            circularTransaction = new CircularTransaction();
            circularTransaction.setTimeout(5000);

            long start = System.currentTimeMillis();
            registerInstruments(marketsManager);
            long endRegister = System.currentTimeMillis();

            if (log.isInfoEnabled()) {
                log.info("Open orders before delete");
                circularTransaction.printAllOpenOrders();
            }

            circularTransaction.deleteAllOpenOrdersForApplication(APPLICATION_NAME);

            if (log.isInfoEnabled()) {
                log.info("Open orders after delete");
                circularTransaction.printAllOpenOrders();
            }

            long endDeleteAllOpenOrders = System.currentTimeMillis();
            circularTransaction.setTimeout(20);

            long millisForRegister = endRegister - start;
            long millisForDeleteAllOpenOrders = endDeleteAllOpenOrders - endRegister;
            log.info("Register instruments took " + millisForRegister + " millis, delete all open orders took " + millisForDeleteAllOpenOrders + " millis");

        } catch (AbstractPlanckDBException e) {
            throw new PlatformException("Fail to connect to PlanckDB", e);
        }

        // Without this refresh, peers drop this application's orders once its stamp is more than
        // 20000 ms old; failures are reported to the UI, not thrown.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                try {
                    circularTransaction.setKeepAlive(APPLICATION_NAME);
                } catch (Exception e) {
                    PlatformUIUtils.reportErrorMsg("Error in connection to PlanckDB", e);
                }
            }
        }, 0, 10000);
    }

    private void registerInstruments(MarketsManager marketsManager) throws AbstractPlanckDBException {
        for (Tradable tradable : marketsManager.getAllTradablesFromMasterOfTradables()) {
            circularTransaction.registerTradable(tradable.getStringID());
        }
    }

    /**
     * Same clear as at startup, with the timeout raised to 5000 ms for the bulk work and reset to
     * 20 ms afterwards; Planck failures are logged rather than thrown.
     */
    public void deleteAllOpenOrders() {
        circularTransaction.setTimeout(5000);

        try {
            if (log.isInfoEnabled()) {
                log.info("Open orders before delete");
                circularTransaction.printAllOpenOrders();
            }

            circularTransaction.deleteAllOpenOrdersForApplication(APPLICATION_NAME);

            if (log.isInfoEnabled()) {
                log.info("Open orders after delete");
                circularTransaction.printAllOpenOrders();
            }
        } catch (AbstractPlanckDBException e) {
            log.error("Could not delete all open orders", e);
        }

        circularTransaction.setTimeout(20);
    }

    /**
     * Every event handler below also ends here, so each republishes the affected tradable's full
     * open-order set.
     */
    @Override
    public void dealHappened(Deal deal) {
        updateOpenOrdersStateForTradable(deal.getTradable());
    }

    @Override
    public void orderApproved(Order order) {
        updateOpenOrdersStateForTradable(order.getTradable());
    }

    @Override
    public void orderModified(Order order) {
        updateOpenOrdersStateForTradable(order.getTradable());
    }

    @Override
    public void orderDeleted(Order order) {
        updateOpenOrdersStateForTradable(order.getTradable());
    }

    @Override
    public void orderCancledFailure(Order order) {
        updateOpenOrdersStateForTradable(order.getTradable());
    }

    /**
     * Queues a republish. Under the tradable's lock, it reads open, sent and delete-pending orders
     * from the registry when the task runs, not when the event fired, and writes them through
     * updateOrders. Errors, including a lock timeout, are passed to PlatformEnvironment.
     */
    private void updateOpenOrdersStateForTradable(final Tradable tradable) {

        //update planck db can be slow . do this async . consistency between memory and disk will be ensured by selfdealprevention.checkForSelfDealAndUpdateOrdersState
        updateOrdersInMemoryExecutor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    circularTransaction.lock(tradable.getStringID());
                    try {
                        List<Order> openOrders = orderRegistry.getOpenSentAndDeletePendingOrdersForTradable(tradable.getStringID());
                        circularTransaction.updateOrders(APPLICATION_NAME, tradable.getStringID(), openOrders);
                    } finally {
                        circularTransaction.unlock(tradable.getStringID());
                    }
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Error in self deal prevention manager",
                            ExceptionSeverity.error, e));
                }

                return false;
            }
        });
    }

    /**
     * Returns true only when no live application, possibly including this one, has a best
     * opposite-side price that crosses the order. On success it republishes this application's
     * open orders before releasing the lock, so the check and the publish happen under one lock.
     * Lock or read failures propagate as exceptions, and unlock still runs.
     */
    public boolean checkForSelfDealAndUpdateOrdersState(Order order) {
        boolean valid = false;
        String tradableId = order.getTradable().getStringID();
        try {
            circularTransaction.lock(tradableId);

            //make check
            Map<String, List<OrderImage>> oppositeOrders = circularTransaction.getOrdersFromAllApplications(tradableId, order.getBuySell().getOpposite());
            valid = checkCrossingPrice(order, oppositeOrders);

            if (valid) {
                List<Order> openOrders = orderRegistry.getOpenSentAndDeletePendingOrdersForTradable(tradableId);
                circularTransaction.updateOrders(APPLICATION_NAME, tradableId, openOrders);
            }
        } finally {
            circularTransaction.unlock(tradableId);
        }

        return valid;
    }

    /**
     * Every order passes outside the normal trading phase. For each application only index 0 is
     * compared, which is its best opposite price given OrderImage's sort. A buy crosses when that
     * price is at or below its own, and a sell crosses when it is at or above. Buying at 10.5
     * against a best sell of 10.2 or 10.5 fails; against 10.6 it passes. The first crossing
     * application ends the loop with false.
     */
    private boolean checkCrossingPrice(Order order, Map<String, List<OrderImage>> oppositeOrders) {
        if (order.getTradable().getTradingPhase().isNormal()) {
            for (String appName : oppositeOrders.keySet()) {
                List<OrderImage> orderImages = oppositeOrders.get(appName);
                if (orderImages.size() > 0) {
                    OrderImage firstOrder = orderImages.get(0);
                    float oppositeOrderPrice = firstOrder.getPrice();
                    boolean isCrossingPrice = order.getBuySell().isBuy() ?
                            oppositeOrderPrice <= order.getPrice() : oppositeOrderPrice >= order.getPrice();
                    if (isCrossingPrice) {
                        log.error("***Order price is crossing, my order=" + order + "\n" + appName + " order=" + firstOrder);
                        return false;
                    }
                }
            }
        }

        return true;
    }
}

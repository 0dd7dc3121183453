package com.dorrovan.mmm.api.simlight.oms;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.simlight.light.OrderSimLightExt;
import com.dorrovan.mmm.api.simlight.light.orders.OrderApproved4DealNotification;
import com.dorrovan.mmm.api.simlight.light.orders.OrderDeletedNotification;
import com.dorrovan.mmm.api.simlight.light.privatefeed.PrivateFeedConnector;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.Order;

import org.apache.log4j.Logger;

/**
 * Generates simulated deals on orders, keeping the deal info (amount, fillAmount, averageFillPrice) of the order
 * up to date and dispatching deal notifications through the {@link PrivateFeedConnector}.
 */
public class SimLightDealsGenerator {

    private static final Logger log = Logger.getLogger(SimLightDealsGenerator.class);

    private final SimLightOMS oms;

    public SimLightDealsGenerator(SimLightOMS oms) {
        this.oms = oms;
    }

    /**
     * Same as {@link #generateDeal(Order, int, float, BuySell)} with no aggressor.
     *
     * @param order
     * @param maxAmount
     * @param price
     * @return generated amount (zero if none was generated)
     */
    public int generateDeal(Order order, int maxAmount, float price) {
        return generateDeal(order, maxAmount, price, null);
    }

    /**
     * <B>Responsibilities</B>:<br>
     * <ol>
     * <li>generate a deal <code>amount<=maxAmount</code> to an order. Add that amount
     * to the {@link OrderSimLightExt#fillAmount} and recalculate the {@link OrderSimLightExt#averageFillPrice}</li>
     * <li>create a new instance of Order holding the updated deal info and dispatch it as an
     * {@link OrderApproved4DealNotification} upon the connector</li>
     * </ol>
     *
     * @param order
     * @param maxAmount
     * @param price
     * @param aggressor side of the aggressor, may be null
     * @return generated amount (zero if none was generated)

     */
    public int generateDeal(Order order, int maxAmount, float price, BuySell aggressor) {
        synchronized (order.simExt) {

            OrderSimLightExt simExt = order.simExt;

            // The deal never exceeds the order's remaining amount, so a zero or negative
            // maxAmount, or an exhausted order, yields no deal and returns zero.
            int dealAmount = Math.min(maxAmount, simExt.amount);

            if (dealAmount > 0) {
                int newFillAmount = simExt.fillAmount + dealAmount;
                // Weighted average of the old fills and the new deal, e.g. 100 filled at 10.0 plus
                // a deal of 50 at 10.6 gives (1000 + 530) / 150 = 10.2. newFillAmount is positive
                // here because dealAmount is.
                float newAvgFillPrice = (simExt.fillAmount * simExt.averageFillPrice + dealAmount * price) / newFillAmount;

                // These three fields change together under the lock on simExt, so a reader holding
                // the same lock never sees a partial update.
                simExt.amount -= dealAmount;
                simExt.fillAmount = newFillAmount;
                simExt.averageFillPrice = newAvgFillPrice;

                PrivateFeedConnector privateFeedConnector = oms.getConnector();
                boolean independentEvent = true;
                if (independentEvent) {
                    OMSAccount omsAccount = oms.getAccount(order.getAccountString());
                    // The notification carries a fresh Order snapshot of the remaining amount,
                    // fill amount and average price, so later updates to simExt do not change what
                    // was dispatched.
                    Order orderNotify = new Order(order.getId(), order.getTradable(),
                            MarketTimeManager.instance.getMarketTime(),
                            simExt.amount, order.getPrice(),
                            order.getOrderStatus(), order.getBuySell(),
                            order.getAccount(), order.getExecutionType(), order.getUserReference(), order.getOrderType(),
                            order.getOriginalAmount(),
                            simExt.fillAmount, simExt.averageFillPrice);
                    log.info("from deals generator");
                    // Dispatch happens while the simExt lock is still held, and it is delayed by
                    // the configured private feed latency.
                    privateFeedConnector.dispatch(new OrderApproved4DealNotification(oms, omsAccount, order, orderNotify, aggressor),
                            getPFDLatencyMicros());
                }
            }

            return dealAmount;
        }
    }

    /**
     * Copies the deal info of the order into the order of the deletion notification.
     *
     * @param order
     * @return true iff the notification's order has the same id as "order"
     */
    private boolean incorporateDealInfoIntoDelNotifIfMatches(OrderDeletedNotification delNotif, Order order) {

        OrderSimLightExt simExt = order.simExt;

        Order notifOrder = delNotif.notifOrder;
        // Deal info is copied only when the ids match, so a notification for another order is left
        // untouched.
        if (notifOrder.getId().equals(order.getId())) {
            notifOrder.setAmount(simExt.amount);
            notifOrder.setFillAmount(simExt.fillAmount);
            notifOrder.setAverageFillPrice(simExt.averageFillPrice);

            return true;
        }

        return false;

    }


    /**
     * @return latency for private feed delivery
     */
    private long getPFDLatencyMicros() {
        return oms.getSimParams().pfdLatencyMicros;
    }


}

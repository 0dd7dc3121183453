/*
 * Runs a repeating latency test that sends batches of limit orders from a timer task. Each run
 * reads the best price on the same side, moves it away from the market, and submits ordersNum
 * orders tagged as feed-latency orders. Results are printed and cleared through the trading
 * connection.
 */
package com.dorrovan.mmm.orders.latency;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

public class LatencyTester {

    private ScheduledTask testST = null;

    public void stopLatencyTest() {
        GlobalTimer.getInstance().releaseIfTaskExist(testST);
    }

    public void startLatencyTest(OrdersExecutor ordersExecutor, Tradable tradable, BuySell action, int amount, int stepsDiff, int ordersNum, int sleepSeconds,
                                 boolean update, boolean sleep100Millis)
    {
        // The task is kept in testST so stopLatencyTest can release it; starting again releases
        // the earlier task first.
        stopLatencyTest();
        GlobalTimer.getInstance().scheduleTask(testST = () -> {
            // When the same-side quote has no price, this run sends nothing and waits for the next
            // one.
            Float firstLayerPrice = action.tw.getSameActionQuotes(tradable).getNullablePrice();

            if (firstLayerPrice != null)
            {
                // A buy is placed stepsDiff steps below the first-layer price and a sell stepsDiff
                // steps above it. The result is then snapped with getClosestPriceNew for that
                // side.
                float price = tradable.getClosestPriceNew(action.isBuy() ? LatencyHelper.decreasePrice(tradable, firstLayerPrice, stepsDiff) : LatencyHelper.increasePrice(tradable, firstLayerPrice, stepsDiff), action);
                int amountToUse = amount;

                // The amount grows by one for each order; with amount 10 and ordersNum 3 the
                // orders carry 10, 11 and 12.
                for ( int i = 0 ; i < ordersNum ; i++, amountToUse++ )
                {
                    Order order = new Order(tradable, amountToUse, price, action, ordersExecutor.getDefaultAccount(), ExecutionType.LMT, ordersExecutor.getNextUserRef());
                    // Each order gets one of the shared cover-info instances, so later code can
                    // recognise it by identity and read the update and sleep flags.
                    order.setCoverInformation(FeedLatencyTrackerCoverInformation.getCoverInfo( update, sleep100Millis ));
                    ordersExecutor.newOrder( order );
                }
            }
        }, 0L, sleepSeconds*1000);
    }

    public void printLatency(TheOnlyTradingConnection tradingConnection) {

        tradingConnection.dumpLatency();
    }

    public void clearLatencyResults(TheOnlyTradingConnection tradingConnection) {

        tradingConnection.clearLatencyHistory();
    }
}

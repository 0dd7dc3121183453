/*
 * Static helpers for manual testing that schedule one timer task each. The task pushes a burst of
 * synthetic approved buy deals through the trading connection's dealHappened. The option test
 * sends 30 deals of quantity 1 at 7200, and the stock test sends 20 deals of quantity 100000 at
 * 1000.
 */
package com.dorrovan.mmm.utils.guards;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.AccountConnection;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

/**
 * Contains static methods that perform basic guards tests
 */
public class GuardsManualTester {

    private static final Logger log = Logger.getLogger(GuardsManualTester.class);

    //////////////////////////
    // Options
    //////////////////////////

    public static void performOptionGuardsTest(final AccountConnection accountConnection){

        // The anonymous task runs once its timer fires; the loop, the sleeps and the logging all
        // happen inside onTimer.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                log.error("Starting test");
                // Deal ids start at 500001 and rise by one per deal, so this test uses ids 500001
                // to 500030.
                int id = 500001;
                try {
                    for (int i = 0; i < 30; i++) {

                        Deal deal = new Deal(String.valueOf(id), "80629413",
                                1, 7200.00f, BuySell.buy, OrderStatus.Approved,
                                "04600642924", "11:30:59", null);
                        accountConnection.getTradingConnection().dealHappened(deal);

                        // Sleeping inside onTimer holds the thread running the task for about 30 ×
                        // 90 ms, or 2.7 seconds. An interrupt ends the loop early, and finally
                        // still logs the finish.
                        Thread.sleep(90);
                        id++;
                    }

                } catch (InterruptedException e) {
                    //Stop the test
                } finally {
                    log.error("Finished Test");
                }
            }
        }, 100);
    }


    /////////////////////////////////////////
    // Stocks
    ////////////////////////////////////////

    public static void performStockGuardsTest(final AccountConnection accountConnection){

        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                log.error("Starting test");
                // Uses the same starting id as the option test, giving ids 500001 to 500020.
                int id = 500001;
                try {
                    for (int i = 0; i < 20; i++) {

                        // Twenty deals of 100000 each add 2,000,000 units of buy quantity in
                        // total.
                        Deal deal = new Deal(String.valueOf(id), "604611",
                                100000, 1000.00f, BuySell.buy, OrderStatus.Approved,
                                "04600641367", "11:30:59", null);
                        accountConnection.getTradingConnection().dealHappened(deal);

                        // Each pause is 90 ms, and an interrupt stops the remaining deals.
                        Thread.sleep(90);
                        id++;
                    }

                } catch (InterruptedException e) {
                    //Stop the test
                } finally {
                    log.error("Finished Test");
                }
            }
        }, 100);
    }
}

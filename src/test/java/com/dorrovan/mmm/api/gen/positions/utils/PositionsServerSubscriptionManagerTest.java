/*
 * Checks that copying deals to a file works when there is no active portfolio. A deal is put into
 * the shared deals container, the manager writes the report, and the test looks for the file in
 * the working directory. The container and the file are cleared afterwards, since both outlive the
 * test.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.positions.client.DealsContainer;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.OrderStatus;

import java.io.File;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * With no positions server properties set the client is not attached, so there is no active
 * portfolio.
 */
public class PositionsServerSubscriptionManagerTest {

    @Test
    public void copyDealsToFileWritesTodaysDealsWithNoActivePortfolio() {
        File file = new File("./reportedDeals.csv");
        // Deleted first so that a report left by an earlier run cannot make the existence check
        // pass.
        file.delete();
        Deal deal = new Deal("1", "TA", 5, 10f, BuySell.buy, OrderStatus.Approved, "acc", new Date(0), null);
        deal.setTradable(new Stock(new StockTradableIdentifier("TA", "TA", TradableType.stock, Exchange.TA)));
        DealsContainer.getInstance().addDeal(deal, "1");
        try {
            PositionsServerSubscriptionManager manager = PositionsServerSubscriptionManager.getInstance();
            // Confirms the condition the test is about, no active portfolio, before the copy is
            // made.
            assertNull(manager.getActivePortfolio());

            manager.copyDealsToFile(new TheOnlyTradingConnection(null, null));

            assertTrue(file.exists());
        } finally {
            // The container is a singleton, so its deals are cleared in finally to keep them out
            // of later tests.
            DealsContainer.getInstance().clearAllDeals();
            file.delete();
        }
    }
}

package com.dorrovan.mmm.modules;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dorrovan.mmm.api.AccountConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;

/**
 * Context for {@link Module} that holds necessary access for Market data and OMS
 */
public interface ModuleContext<T extends Tradable> {

    /**
     * Executor used to send, modify and delete orders.
     */
    OrdersExecutor getOrdersExecutor();

    /**
     * Registry of the tradables of type T this context serves.
     */
    TradableRegistry<T> getMarket();

    OrderRegistry getOrderRegistry();

    /**
     * Prefer the narrower accessors; this exposes the whole connection.
     */
    @Deprecated
    AccountConnection getAccountConnection();

    IndexesAndWeights getIndexesAndWeights();

    MarketsManager getMarketsManager();

    /**
     * May return null in some implementations, such as AbstractModuleContext.
     */
    OMS getOMS();

    OMSAccount getOMSAccount();

    /**
     * Method that will run once connection to the server is recovered.
     */
    void connected();

    /**
     * Source of market data events for this context.
     */
    FeedHandler getFeedHandler();
}

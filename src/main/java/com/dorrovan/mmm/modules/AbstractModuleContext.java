/*
 * Gives a module order, market-data and registry access by delegating to one AccountConnection
 * passed to the constructor. The orders executor is read once and kept, while the order registry,
 * indexes and markets manager are asked of the connection on each call. Subclasses supply the
 * market, plus getOMSAccount and getFeedHandler, which this abstract class does not implement.
 */
package com.dorrovan.mmm.modules;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dorrovan.mmm.api.AccountConnection;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;

/**
 * Abstract {@link ModuleContext} backed by an {@link AccountConnection}; subclasses provide the market.
 */
@Deprecated
public abstract class AbstractModuleContext<T extends Tradable> implements ModuleContext {

    protected final AccountConnection accountConnection;
    private final OrdersExecutor orderExecutor;

    public AbstractModuleContext(AccountConnection accountConnection) {
        this.accountConnection = accountConnection;
        // Fetched once here, so getOrdersExecutor keeps returning this instance even if the
        // connection would later hand out another.
        this.orderExecutor = accountConnection.getOrdersExecutor();
    }

    @Override
    public OrdersExecutor getOrdersExecutor() {
        return this.orderExecutor;
    }

    @Override
    abstract public TradableRegistry<T> getMarket();

    @Override
    public OrderRegistry getOrderRegistry() {
        // Looked up on every call rather than stored, so it reflects whatever registry the
        // connection holds at that moment.
        return accountConnection.getOrderRegistry();
    }

    @Override
    public IndexesAndWeights getIndexesAndWeights() {
        return accountConnection.getTradingConnection().getIndexesAndWeights();
    }

    @Override
    public MarketsManager getMarketsManager() {
        return accountConnection.getTradingConnection().getMarketsManager();
    }

    @Deprecated
    @Override
    public AccountConnection getAccountConnection() {
        return accountConnection;
    }

    @Override
    public OMS getOMS() {
        return null;
    }

    /**
     * Nothing to do on reconnection at this level; subclasses may override.
     */
    @Override
    public void connected() {

    }
}

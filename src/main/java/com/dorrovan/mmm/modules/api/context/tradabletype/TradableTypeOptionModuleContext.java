/*
 * Options module context for one base asset that resolves orders executors, order registries and
 * OMS accounts per tradable type through a shared TradableTypeBasedModuleContext. The inherited
 * no-argument getters report a PlatformException and return null, steering callers to the
 * overloads that take a TradableType. Those overloads get an OMS from getOMS(TradableType) and
 * pass it, with the type, to the shared context. The factory methods build stock, option and
 * future contexts that share the same account cache.
 */
package com.dorrovan.mmm.modules.api.context.tradabletype;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.api.context.NewFutureModuleContext;
import com.dorrovan.mmm.modules.api.context.NewOptionModuleContext;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.utils.PlatformEnvironment;

public class TradableTypeOptionModuleContext extends NewOptionModuleContext implements TradableTypeModuleContextIfc {

    /**
     * Passed on unchanged to every context this one creates, so all of them resolve accounts from
     * one cache.
     */
    protected TradableTypeBasedModuleContext tradableTypeBasedModuleContext;

    public TradableTypeOptionModuleContext(TheOnlyTradingConnection tradingConnection, Account account, BaseAsset baseAsset, TradableTypeBasedModuleContext tradableTypeBasedModuleContext) {
        super(tradingConnection, account, baseAsset);
        this.tradableTypeBasedModuleContext = tradableTypeBasedModuleContext;
    }

    /**
     * The error goes to PlatformEnvironment's handler instead of being thrown here, so execution
     * goes on and null is returned.
     */
    @Override
    public OrdersExecutor getOrdersExecutor() {
        PlatformEnvironment.getInstance().handleException(
            new PlatformException("Use getOrdersExecutor(Tradable)")
        );
        return null;
    }

    @Override
    public OrdersExecutor getOrdersExecutor(TradableType tradableType) {
        // The shared context fills its cache on the first call for an uncached type, using the OMS
        // chosen just below.
        return tradableTypeBasedModuleContext.getOrdersExecutor(tradableType, this.getOMS(tradableType));
    }

    @Override
    public OMSAccount getOMSAccount() {
        PlatformEnvironment.getInstance().handleException(
            new PlatformException("Use getOMSAccount(Tradable)")
        );
        return null;
    }

    @Override
    public OMSAccount getOMSAccount(TradableType tradableType) {
        return tradableTypeBasedModuleContext.getOMSAccount(tradableType, this.getOMS(tradableType));
    }

    @Override
    public OrderRegistry getOrderRegistry() {
        PlatformEnvironment.getInstance().handleException(
            new PlatformException("Use getOrderRegistry(Tradable)")
        );
        return null;
    }

    @Override
    public OrderRegistry getOrderRegistry(TradableType tradableType) {
        return tradableTypeBasedModuleContext.getOrderRegistry(tradableType, this.getOMS(tradableType));
    }

    /**
     * Returns the parent's OMS whatever the type. It is the point where a subclass can send
     * different tradable types to different OMS instances.
     */
    public OMS getOMS(TradableType tradableType) {
        return getOMS();
    }

    @Override
    public TradableTypeStockModuleContext createStockModuleCTX() {
        return new TradableTypeStockModuleContext(this.getTradingConnection(), this.getAccount(), this.tradableTypeBasedModuleContext);
    }

    /**
     * The new context gets the given base asset and not this one's, along with the same trading
     * connection, account and shared context.
     */
    @Override
    public TradableTypeOptionModuleContext createOptionModuleCTX(BaseAsset baseAsset) {
        return new TradableTypeOptionModuleContext(this.getTradingConnection(), this.getAccount(), baseAsset, this.tradableTypeBasedModuleContext);
    }

    @Override
    public NewFutureModuleContext createFutureModuleCTX(BaseAsset baseAsset) {
        return new TradableTypeFutureModuleContext(this.getTradingConnection(), this.getAccount(), baseAsset, this.tradableTypeBasedModuleContext);
    }
}

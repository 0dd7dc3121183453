/*
 * Abstract guard manager held as one process-wide instance, built by GuardManagerFactory when the
 * class initialises. It listens to deals, orders, positions and quotes, acts as the GWKeeper, and
 * declares the checks run on orders, two-sided quotes and mass quotes. It also declares accessors
 * for the individual guards and low-level settings. Besides that it keeps the trading connection
 * given to connected and the flag that decides whether guard violations close the gateway and
 * throw.
 */
package com.dorrovan.mmm.utils.guards;

import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.settings.AllTypesLowLevelSettings;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.StockLowLevelSettings;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.PositionChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.api.ActivationListener;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.guards.immediate.ImmediateCrossOrderOnQuoteGuard;
import com.dorrovan.mmm.utils.guards.immediate.ImmediateOrderOnHuntGuard;
import com.dorrovan.mmm.utils.guards.outstanding.FuturesOutStandingPositionGuard;
import com.dorrovan.mmm.utils.guards.outstanding.OptionOutStandingPositionGuard;
import com.dorrovan.mmm.utils.guards.outstanding.StockOutStandingPositionGuard;
import com.dorrovan.mmm.utils.guards.throttle.OrdersThrottleByTimeGuard;

public abstract class GuardManager implements DealHappenedListener, OrderChangeListener, GWKeeper,
        PositionChangeListener, QuoteChangeListener {

    /**
     * Created during class initialisation, so replacing GuardManagerFactory.factory has effect
     * only if done before GuardManager is first touched.
     */
    private static final GuardManager ourInstance = GuardManagerFactory.factory.create();

    public static GuardManager getInstance() { return ourInstance; }

    public abstract boolean isActive();
    public abstract void setActive(boolean active);

    public abstract boolean isPartiallyActive();
    public abstract void setPartiallyActive(boolean active);

    /**
     * Default true; AbstractGuardManager.reportGuardViolation closes the gateway and throws
     * GuardException only while this is true.
     */
    protected boolean closeProgramOnGuardViolation = true;

    public boolean isCloseProgramOnGuardViolation() {
        return closeProgramOnGuardViolation;
    }

    /**
     * Setting false leaves violations logged and optionally shown, with no gateway close and no
     * exception.
     */
    public void setCloseProgramOnGuardViolation(boolean closeProgramOnGuardViolation) {
        this.closeProgramOnGuardViolation = closeProgramOnGuardViolation;
    }

    public abstract void registerActivationListener(ActivationListener listener);
    public abstract void registerGWListener(GWStateChangeListener listener);
    public abstract void removeGWListener(GWStateChangeListener listener);

    public abstract boolean checkOrder(Order order);
    public abstract boolean checkOrder(Order order, boolean strict);
    public abstract boolean checkTwoSidedQuote(TwoSidedQuote quote);
    public abstract boolean checkMassQuote(MassQuote quote);

    public abstract void clear();

    public abstract FuturesOutStandingPositionGuard getFuturesOutStandingPositionGuard();
    public abstract StockOutStandingPositionGuard getStockOutStandingPositionGuard();
    public abstract OptionOutStandingPositionGuard getOptionOutStandingPositionGuard();
    public abstract ImmediateOrderOnHuntGuard getImdtOrderOnHuntGuard();
    public abstract ImmediateCrossOrderOnQuoteGuard getImdtCrossOrderOnQuoteGuard();
    public abstract StockLowLevelSettings getStockLowLevelSettings();
    public abstract StockOptionLowLevelSettings getStockOptionLowLevelSettings();
    public abstract FuturesLowLevelSettings getFuturesLowLevelSettings();
    public abstract AllTypesLowLevelSettings getAllTypesLowLevelSettings();
    public abstract OrdersThrottleByTimeGuard getOrdersThrottleByTimeGuard(boolean submit);

    /**
     * Null until connected is called, so getTradingConnection returns null before then.
     */
    private TheOnlyTradingConnection tradingConnection = null;

    public void connected(TheOnlyTradingConnection tradingConnection) {
        this.tradingConnection = tradingConnection;
    }

    public TheOnlyTradingConnection getTradingConnection() {
        return tradingConnection;
    }

    /**
     * No-op default; an implementation reacts to position changes only by overriding it.
     */
    @Override
    public void positionChanged(Position position) {}

    public abstract void newBaseAssetAdded(BaseAsset baseAsset);
}

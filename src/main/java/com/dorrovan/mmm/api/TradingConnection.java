/*
 * Contract for the trading connection that modules use: it is at once a listener for feed, order,
 * deal and position events, a connection listener and a Recoverable. On top of these it adds
 * connect and disconnect, market lookups, tradable-group registration and order controls.
 * TheOnlyTradingConnection implements it over several feed handlers and OMSs.
 */
package com.dorrovan.mmm.api;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TenderTickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.PositionChangeListener;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.Recoverable;
import com.dorrovan.mmm.orders.Order;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface TradingConnection extends
        FixDataListener,
        TenderTickerChangeListener,
        TickerChangeListener,
        TradableChangeListener,
        TradingPhaseChangeListener,
        DealHappenedListener,
        OrderChangeListener,
        PositionChangeListener,
        ConnectionListener,
        Recoverable {

    /**
     * Deprecated account-connection accessors; TheOnlyTradingConnection returns null from all
     * three.
     */
    @Deprecated
    AccountConnection createAccountConnection(Account account);

    @Deprecated
    Collection<AccountConnection> getAllAccountConnections();

    @Deprecated
    AccountConnection getAccountConnectionByString(String tradingConnectionString);

    /**
     * TheOnlyTradingConnection starts each source on its own thread and returns at once; readiness
     * is signalled through connected().
     */
    void connect();

    void disconnect();

    StockMarket getStockMarket();

    @Deprecated
    void registerOrderChangedListener(OrderChangeListener orderChangeListener);

    @Deprecated
    void registerDealHappenedListener(DealHappenedListener dealHappenedListener);

    @Deprecated
    void registerPositionChangedListener(PositionChangeListener positionChangeListener);

    /**
     * Adds to the set that getAssetTypes returns; in TheOnlyTradingConnection that set is live,
     * not a copy.
     */
    void addAssetTypes(Set<TradableGroup> tradableGroups);

    void finishedRegisteringAssetTypes();

    IndexesAndWeights getIndexesAndWeights();

    MarketsManager getMarketsManager();

    /**
     * TheOnlyTradingConnection ignores this, since its module manager is fixed at construction.
     */
    void setModuleManager(ModuleManager moduleManager);

    OptionsMarket getOptionsMarket(BaseAsset baseAsset);

    Set<TradableGroup> getAssetTypes();

    ModuleManager getModuleManager();

    /**
     * TheOnlyTradingConnection forwards the flag to its first OMS only.
     */
    void setNotifyAlwaysOnOrderApproved(boolean notifyAlwaysOnOrderApproved);

    /**
     * In TheOnlyTradingConnection this is true when every OMS is simulated, and also when none is
     * registered.
     */
    boolean isSimLight();

    void orderRejected(Order order);

    List<Order> deleteAllOpenOrders();

    @Override
    void cleanUp();
}

/*
 * Deprecated base for an account connection over a trading connection of type T. The constructor
 * asks the subclass for a RealOrdersExecutor, checks it against sim-light mode, and wraps it, the
 * order registry and the GuardManager singleton in an OrdersExecutor. Market lookups go straight
 * to the trading connection, while the persistence and connection hooks do nothing.
 */
package com.dorrovan.mmm.api;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.simlight.light.SimLightOrdersExecutor;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.guards.GuardManager;

import org.apache.log4j.Logger;

@Deprecated
public abstract class AbstractAccountConnection<T extends AbstractTradingConnection> implements AccountConnection {

    private static final Logger log = Logger.getLogger(AbstractAccountConnection.class);

    private final Account account;
    private final T tradingConnection;
    private final OrderRegistry orderRegistry = new OrderRegistry(null,null,null);
    private final OrdersExecutor ordersExecutor;
    private final RealOrdersExecutor executor;

    public AbstractAccountConnection(Account account, T tradingConnection) {
        this.account = account;
        this.tradingConnection = tradingConnection;
        // createRealExecutor runs inside this superclass constructor, before any subclass
        // constructor body, so subclass fields are not yet set when it is called.
        final RealOrdersExecutor newRealOE = createRealExecutor(account, tradingConnection);
        validateRealOrderExecutor(newRealOE);
        this.executor = newRealOE;
        // Built last because it needs both orderRegistry, set by its initializer before this body
        // runs, and the validated executor.
        ordersExecutor = new OrdersExecutor(orderRegistry, executor,
                GuardManager.getInstance(), null, null);
    }

    /**
     * With Settings.IS_SIM_LIGHT_MODE on, any executor other than a SimLightOrdersExecutor makes
     * the process log a fatal message, prepare the environment to close and exit with status 1;
     * outside that mode every executor passes.
     */
    private void validateRealOrderExecutor(final RealOrdersExecutor newRealOE) {
        if (Settings.IS_SIM_LIGHT_MODE && !(newRealOE instanceof SimLightOrdersExecutor)) {
            log.fatal("!!! FATAL !!! : App in SimLightMode but RealOrderExecutor is not a SimLightOrdersExecutor !!!!!!");
            PlatformEnvironment.getInstance().prepareToClose(null);
            System.exit(1);
        }
    }

    protected abstract RealOrdersExecutor createRealExecutor(Account account, T tradingConnection);

    /**
     * Default removes nothing and reports false.
     */
    protected boolean deleteAllOpenOrders(Account account){
        return false;
    }
    @Override
    public void saveSelfManagedPositionToDB(){
        // do nothing
    }
    public void loadSelfManagedPositionFromDB() {
        // do nothing
    }

    @Override
    public StockMarket getStockMarket() {
        return this.tradingConnection.getStockMarket();
    }

    /**
     * Returns an instance of the trading connection associated with this AbstractAccountConnection.
     */
    @Override
    public T getTradingConnection() {
        return this.tradingConnection;
    }

    @Override
    public OptionsMarket getOptionsMarket(BaseAsset baseAsset) {
        return this.tradingConnection.getOptionsMarket(baseAsset);
    }

    @Override
    public RealOrdersExecutor getExecutor() {
        return executor;
    }

    @Override
    public Account getAccount() {
        return this.account;
    }

    @Override
    public OrderRegistry getOrderRegistry() {
        return this.orderRegistry;
    }

    @Override public void connected() { /* do nothing */ }

    @Override public OrdersExecutor getOrdersExecutor() { return this.ordersExecutor; }

    @Override public String toString() { return account.toString(); }

}

/*
 * Starts a platform runner for the snapshot server and wires its parts together in create. create
 * takes the first configured trading connection, initializes the feed, and registers the
 * connection with the module manager. It then builds the snapshot server module with a new
 * SivronAccount, registers asset types, and sets up the feed. Module manager initialization comes
 * last, once everything else is registered.
 */
package com.dorrovan.mmm.api.mx.snaphsotServer;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.sivron.SivronAccount;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;
import com.dorrovan.mmm.runner.PlatformRunner;

public class MXSnapshotServerRunner extends PlatformRunner {

    public static void main(String[] args) {
        MXSnapshotServerRunner runner = new MXSnapshotServerRunner();
        runner.run();
    }


    @Override
    public void create() {
        // Only the first trading connection is used, and the cast requires it to be a
        // TheOnlyTradingConnection, otherwise it throws ClassCastException.
        TheOnlyTradingConnection tradingConnection = (TheOnlyTradingConnection) tradingConnections.get(0);
        initFeed();

        SivronAccount sivronAccount = new SivronAccount();

        //register trading connection
        getModuleManager().registerTradingConnection(tradingConnection);

        createModules(tradingConnection, sivronAccount);

        // Asset types are registered after the module exists and before the feed is set up with
        // the same connection and account.
        getModuleManager().registerAssetTypes();

        setupFeed(tradingConnection, sivronAccount);

        //end of all initialization
        getModuleManager().initialize();
    }

    @Override
    public void createModules(TheOnlyTradingConnection tradingConnection, Account account) {
        // Exactly one MXSnapshotServerModule is registered, on the connection's own module
        // manager, using a stock module context built from the connection and account.
        NewStockModuleContext moduleContext = createStockModuleContext(tradingConnection, account);
        MXSnapshotServerModule module = new MXSnapshotServerModule(moduleContext);
        tradingConnection.getModuleManager().registerModule(module);
    }

}

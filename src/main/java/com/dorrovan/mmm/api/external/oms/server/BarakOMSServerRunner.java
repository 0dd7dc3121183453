/*
 * Starts a platform that runs a single BarakOMSServer module on the first trading connection.
 * create() initialises the feed, registers the connection, builds the module, registers asset
 * types, sets up the feed and finally initialises the module manager.
 */
package com.dorrovan.mmm.api.external.oms.server;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.sivron.SivronAccount;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;
import com.dorrovan.mmm.runner.PlatformRunner;

public class BarakOMSServerRunner extends PlatformRunner {
    public BarakOMSServerRunner() {

    }

    public BarakOMSServerRunner(boolean create, PlatformRunner parent) {
        super(create, parent);
    }

    @Override
    public void create() {
        // Only the first configured connection is used, and it must be a TheOnlyTradingConnection
        // or the cast throws.
        TheOnlyTradingConnection tradingConnection = (TheOnlyTradingConnection) tradingConnections.get(0);

        initFeed();

        SivronAccount account = new SivronAccount();
        getModuleManager().registerTradingConnection(tradingConnection);

        createModules(tradingConnection, account);

        getModuleManager().registerAssetTypes();

        setupFeed(tradingConnection, account);

        getModuleManager().initialize();
    }


    @Override
    public void createModules(TheOnlyTradingConnection tradingConnection, Account account) {
        NewStockModuleContext moduleContext = createStockModuleContext(tradingConnection, account);

        BarakOMSServer server = new BarakOMSServer(moduleContext);

        getModuleManager().registerModule(server);
    }

}

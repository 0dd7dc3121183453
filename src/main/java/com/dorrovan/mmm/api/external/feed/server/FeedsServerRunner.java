/*
 * Boots a platform that hosts only the FeedsServer module, on the first configured trading
 * connection.
 */
package com.dorrovan.mmm.api.external.feed.server;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.sivron.SivronAccount;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;
import com.dorrovan.mmm.runner.PlatformRunner;

public class FeedsServerRunner extends PlatformRunner {

    public FeedsServerRunner() {
        super();
    }

    public FeedsServerRunner(boolean gui, PlatformRunner parentRunner) {
        super(gui, parentRunner);
    }

    /**
     * Assumes at least one trading connection exists and that it is a TheOnlyTradingConnection.
     * Module creation and asset-type registration happen before setupFeed, and initialize() runs
     * last, once everything is registered.
     */
    public void create() {
        TheOnlyTradingConnection mtc0 = (TheOnlyTradingConnection) tradingConnections.get(0);
        initFeed();
        SivronAccount account = new SivronAccount();
        getModuleManager().registerTradingConnection(mtc0);
        createModules(mtc0, account);
        getModuleManager().registerAssetTypes();
        setupFeed(mtc0, account);
        getModuleManager().initialize();
    }

    /**
     * Builds the stock module context from the connection and account, then registers a single
     * FeedsServer module with it.
     */
    @Override
    public void createModules(TheOnlyTradingConnection mtc0, Account account) {
        NewStockModuleContext moduleContext = createStockModuleContext(mtc0, account);
        FeedsServer feedsServer = new FeedsServer(moduleContext);
        getModuleManager().registerModule(feedsServer);
    }
}

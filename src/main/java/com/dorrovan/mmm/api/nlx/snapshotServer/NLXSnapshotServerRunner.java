/*
 * Entry point that starts the platform with only the NLX snapshot server module. main builds the
 * runner and calls run. create uses only the first trading connection, starts the feed, registers
 * the connection and the module, then sets up the feed and initializes the module manager in that
 * order.
 */
package com.dorrovan.mmm.api.nlx.snapshotServer;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.sivron.SivronAccount;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;
import com.dorrovan.mmm.runner.PlatformRunner;

public class NLXSnapshotServerRunner extends PlatformRunner {
	public static void main(String[] args) {
		NLXSnapshotServerRunner runner = new NLXSnapshotServerRunner();
		runner.run();
	}

	@Override
	public void create() {
		// Only the first configured connection is used, and it must be a TheOnlyTradingConnection
		// or the cast fails.
		TheOnlyTradingConnection tradingConnection = (TheOnlyTradingConnection) tradingConnections.get(0);
		initFeed();
		SivronAccount sivronAccount = new SivronAccount();
		getModuleManager().registerTradingConnection(tradingConnection);
		createModules(tradingConnection, sivronAccount);
		getModuleManager().registerAssetTypes();
		setupFeed(tradingConnection, sivronAccount);
		getModuleManager().initialize();
	}

	@Override
	public void createModules(TheOnlyTradingConnection tradingConnection, Account account) {
		NewStockModuleContext moduleContext = createStockModuleContext(tradingConnection, account);
		// The snapshot server module is the only module registered, so its tradable groups and
		// server are all this runner sets up.
		NLXSnapshotServerModule module = new NLXSnapshotServerModule(moduleContext);
			
		tradingConnection.getModuleManager().registerModule(module);
	}
}

/*
 * Builds a new TheOnlyTradingConnection from the given settings and module manager on each call.
 */
package com.dorrovan.mmm.api;

import com.dorrovan.mmm.modules.ModuleManager;

public class TheOnlyTradingConnectionProvider implements ConnectionProvider {

	@Override
	public TheOnlyTradingConnection createConnection(
			ConnectionSettings settings, ModuleManager moduleManager) {
		return new TheOnlyTradingConnection(settings, moduleManager);
	}

}

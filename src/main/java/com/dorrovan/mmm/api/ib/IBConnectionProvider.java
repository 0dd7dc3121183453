/*
 * Creates an IBTradingConnection from connection settings.
 */
package com.dorrovan.mmm.api.ib;

import com.dorrovan.mmm.api.ConnectionProvider;
import com.dorrovan.mmm.api.ConnectionSettings;
import com.dorrovan.mmm.api.ConnectionSettingsImpl;
import com.dorrovan.mmm.modules.ModuleManager;

public class IBConnectionProvider implements ConnectionProvider {

	@Override
	public IBTradingConnection createConnection(ConnectionSettings settings, ModuleManager moduleManager) {
		// The settings are cast to ConnectionSettingsImpl, so any other implementation throws
		// ClassCastException here.
		return new IBTradingConnection((ConnectionSettingsImpl)settings);
	}
}

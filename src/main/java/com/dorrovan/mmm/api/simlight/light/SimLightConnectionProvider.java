/*
 * Creates SimLight trading connections; the settings must be a ConnectionSettingsImpl or the cast
 * throws ClassCastException, and the module manager is not used.
 */
package com.dorrovan.mmm.api.simlight.light;

import com.dorrovan.mmm.api.ConnectionProvider;
import com.dorrovan.mmm.api.ConnectionSettings;
import com.dorrovan.mmm.api.ConnectionSettingsImpl;
import com.dorrovan.mmm.modules.ModuleManager;

public class SimLightConnectionProvider implements ConnectionProvider
{
	public SimLightTradingConnection createConnection(ConnectionSettings settings, ModuleManager moduleManager)
	{
		return new SimLightTradingConnection((ConnectionSettingsImpl)settings);
	}	
}

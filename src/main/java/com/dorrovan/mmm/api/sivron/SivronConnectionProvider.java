/*
 * Builds a SivronTradingConnection from connection settings; the constructor is package-private,
 * so only code in this package can create a provider.
 */
package com.dorrovan.mmm.api.sivron;

import com.dorrovan.mmm.api.ConnectionProvider;
import com.dorrovan.mmm.api.ConnectionSettings;
import com.dorrovan.mmm.api.ConnectionSettingsImpl;
import com.dorrovan.mmm.modules.ModuleManager;

public class SivronConnectionProvider implements ConnectionProvider {
    SivronConnectionProvider() {

    }

    @Override
    public SivronTradingConnection createConnection(ConnectionSettings settings, ModuleManager moduleManager){
        return new SivronTradingConnection((ConnectionSettingsImpl)settings);
    }

}

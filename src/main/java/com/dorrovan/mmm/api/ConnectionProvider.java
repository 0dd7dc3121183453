/*
 * Factory that builds a trading connection from connection settings and a module manager.
 */
package com.dorrovan.mmm.api;

import com.dorrovan.mmm.modules.ModuleManager;

public interface ConnectionProvider {

    TradingConnection createConnection(ConnectionSettings connectionSettings, ModuleManager moduleManager);
}

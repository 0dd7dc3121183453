/*
 * Adapts the services to the RPC interface by turning each query result into a JSON string with
 * Gson; a user with no trades yields the JSON literal null.
 */
package com.dorrovan.mmm.api.gen.trades.server;

import com.google.gson.Gson;
import com.dorrovan.mmm.api.gen.trades.interfaces.InDayTradesServerServicesInternal;

public class InDayTradesServerServicesInternalWrapper implements InDayTradesServerServicesInternal {
	
	InDayTradesServerServicesImpl services;
	Gson gson = new Gson();

	public InDayTradesServerServicesInternalWrapper(InDayTradesServerServicesImpl services) {
		this.services = services;
	}

	/* implement */
	public String getInDayPosition(String user) {
		return gson.toJson(services.getInDayPosition(user));
	}

	/* implement */
	public String getInDayTrades(String user) {
		return gson.toJson(services.getInDayTrades(user));
	}
}

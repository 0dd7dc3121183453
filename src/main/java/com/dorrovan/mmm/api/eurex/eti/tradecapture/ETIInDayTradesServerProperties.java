/*
 * Supplies the in-day trades server settings from ./ETIInDayTradesServer.properties through one
 * shared instance, and prefixes the default RPC queue name with "ETI".
 */
package com.dorrovan.mmm.api.eurex.eti.tradecapture;

import com.dorrovan.mmm.api.gen.trades.InDayTradesServerProperties;

public class ETIInDayTradesServerProperties extends InDayTradesServerProperties{

	private static final String PropertiesFile = "./ETIInDayTradesServer.properties";

	public static ETIInDayTradesServerProperties instance = new ETIInDayTradesServerProperties(PropertiesFile); 

	protected ETIInDayTradesServerProperties(String fileName) {
		super(fileName);
	}

	@Override
	protected String getRPCQueueNameDefaultValue() {
		// A base default named Q becomes ETIQ.
		return "ETI" + super.getRPCQueueNameDefaultValue();
	}

	
}

/*
 * Supplies the NLX in-day trades server's properties from a file in the working directory, with an
 * RPC queue name default carrying the prefix "NLX".
 */
package com.dorrovan.mmm.api.nlx.tradecapture;

import com.dorrovan.mmm.api.gen.trades.InDayTradesServerProperties;

public class NLXInDayTradesServerProperties extends InDayTradesServerProperties {
    private static final String PropertiesFile = "./NLXInDayTradesServer.properties";
	
	/**
	 * A shared instance, created when the class loads.
	 */
	static public NLXInDayTradesServerProperties instance = new NLXInDayTradesServerProperties(PropertiesFile);	
	protected NLXInDayTradesServerProperties(String fileName) {
		super(fileName);
	}
	
	@Override
	protected String getRPCQueueNameDefaultValue() {
	    return "NLX"+super.getRPCQueueNameDefaultValue();
	}
}
